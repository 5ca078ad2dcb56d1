package com.garmin.health

/**
 * Messages of the types in supportedMessageTypes are observed only between attach and the matching
 * detach by connection id.
 */
interface DeviceSessionHandler : GfdiMessageHandler {
    /**
     * Attaches a device session to the session handler.
     *
     * Allows the session handler to observe and publish GFDI messages by capturing the associated
     * session's messenger.
     *
     * @param deviceInfo Device to which the messenger belongs
     * @param messenger Messenger used to observe, send, and respond to GFDI messages
     */
    fun attach(deviceInfo: DeviceInfo, messenger: GfdiMessenger)

    /**
     * Detaches a device session from the session handler.
     *
     * Allows the session handler to drop any references to the associated session and messenger.
     *
     * @param connectionId Unique identifier referencing the associated session
     */
    fun detach(connectionId: String)

    /**
     * GFDI message types which this handler is capable of observing.
     */
    fun supportedMessageTypes(): Set<Int>

    /**
     * Called by the connection once the handshake is done: attaches the session.
     */
    fun onConnected(deviceInfo: DeviceInfo, messenger: GfdiMessenger) = attach(deviceInfo, messenger)

    override fun disconnect(connectionId: String) = detach(connectionId)

    /**
     * Capability ids this handler adds to those the host advertises; by default the message types
     * it observes.
     */
    val capabilityIds: Set<Int>
        get() = supportedMessageTypes()
}
