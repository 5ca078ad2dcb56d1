package com.garmin.health

/**
 * Added for a device that reports a dual Bluetooth connection; it keeps the connection handle and
 * the device for as long as the session lasts.
 */
class DualBluetoothHandler(val connection: ConnectionHandle) : DeviceSessionHandler {
    @Volatile
    var device: DeviceInfo? = null
        private set

    override fun attach(deviceInfo: DeviceInfo, messenger: GfdiMessenger) {
        device = deviceInfo
    }

    override fun detach(connectionId: String) {
        device = null
    }

    override fun supportedMessageTypes(): Set<Int> = emptySet()
}
