/*
 * Wraps another DeviceInfoProvider and memoizes its capability ids, profiles and services after
 * the first request, then returns those same results for every later DeviceInfo. Capability ids
 * are built as the union of the delegate's own ids, each profile's capability ids and each
 * service's supported message ids.
 */
package com.garmin.health

internal class CachingDeviceInfoProvider(private val delegate: DeviceInfoProvider) : DeviceInfoProvider {
    private var cachedCapabilityIds: Set<Int>? = null
    private var cachedProfiles: List<DeviceSessionHandler>? = null
    private var cachedServices: List<MessageHandler2>? = null

    override val version: Int
        get() = delegate.version

    override val providerName: String
        get() = delegate.providerName

    override fun getCapabilityIds(deviceInfo: DeviceInfo): Set<Int> {
        val capabilityIds = cachedCapabilityIds

        if (capabilityIds != null) {
            return capabilityIds
        }

        // LinkedHashSet drops duplicates while keeping first-seen order; calling getProfiles and
        // getServices here also fills their caches.
        return LinkedHashSet<Int>().apply {
            addAll(delegate.getCapabilityIds(deviceInfo))

            // Add the capability ids of every profile
            for (profile in getProfiles(deviceInfo)) {
                addAll(profile.capabilityIds)
            }

            for (service in getServices(deviceInfo)) {
                addAll(service.supportedMessageIds)
            }
        }.also {
            cachedCapabilityIds = it
        }
    }

    override fun getConnection(connectionIdentifier: String): ConnectionHandle =
        delegate.getConnection(connectionIdentifier)

    /**
     * A DefaultProfile is appended after the delegate's profiles, so it is always last.
     */
    override fun getProfiles(deviceInfo: DeviceInfo): List<DeviceSessionHandler> =
        cachedProfiles
            ?: (delegate.getProfiles(deviceInfo) + DefaultProfile())
                .also { cachedProfiles = it }

    override fun getServices(deviceInfo: DeviceInfo): List<MessageHandler2> =
        cachedServices
            ?: delegate.getServices(deviceInfo)
                .also { cachedServices = it }
}
