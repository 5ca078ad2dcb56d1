package com.garmin.health

import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Function
import java.util.function.IntConsumer

/**
 * The host's side of a connection: who it is, what it supports and the handlers each connected
 * device gets.
 */
interface DeviceInfoProvider {
    val version: Int
    val providerName: String

    fun getCapabilityIds(deviceInfo: DeviceInfo): Set<Int>

    fun getConnection(connectionIdentifier: String): ConnectionHandle

    fun getProfiles(deviceInfo: DeviceInfo): List<DeviceSessionHandler>

    fun getServices(deviceInfo: DeviceInfo): List<MessageHandler2>
}

/**
 * The host's view of one device connection.
 */
interface ConnectionHandle {
    /** True when the phone has no bond with the device yet, so the device must authenticate. */
    fun requiresAuth(connectionId: String): Boolean

    /** Asks the user for the passkey the device shows; the answer goes to onPasskey. */
    fun requestPasskey(connectionId: String, onPasskey: IntConsumer)

    /** Told the session keys that the device's authentication produced. */
    fun onAuthenticated(connectionId: String, result: AuthHandler.AuthResult) {}
}

/**
 * The library's host configuration, handed to Gdi: each connection gets a fresh set of the
 * registered profiles and services.
 */
class HostConfiguration(
    override val providerName: String,
    override val version: Int,
    private val connection: ConnectionHandle,
) : DeviceInfoProvider {
    private val capabilityIds = CopyOnWriteArrayList<Int>()
    private val profiles = CopyOnWriteArrayList<Function<DeviceInfo, DeviceSessionHandler>>()
    private val services = CopyOnWriteArrayList<Function<DeviceInfo, MessageHandler2>>()

    fun addCapabilityIds(ids: Collection<Int>) {
        capabilityIds.addAllAbsent(ids)
    }

    fun addProfile(factory: Function<DeviceInfo, DeviceSessionHandler>) {
        profiles.add(factory)
    }

    fun addService(factory: Function<DeviceInfo, MessageHandler2>) {
        services.add(factory)
    }

    override fun getCapabilityIds(deviceInfo: DeviceInfo): Set<Int> = LinkedHashSet(capabilityIds)

    override fun getConnection(connectionIdentifier: String) = connection

    override fun getProfiles(deviceInfo: DeviceInfo) = profiles.map { it.apply(deviceInfo) }

    override fun getServices(deviceInfo: DeviceInfo) = services.map { it.apply(deviceInfo) }
}
