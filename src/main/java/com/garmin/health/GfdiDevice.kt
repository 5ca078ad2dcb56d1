package com.garmin.health

import android.content.Context
import com.garmin.android.deviceinterface.Gdi

/**
 * A device with GFDI, registered by MAC address in Gdi's device registry from creation until it
 * is removed; its connection is attached once the handshake is done.
 */
class GfdiDevice private constructor(val macAddress: String, val transport: Int) {
    @Volatile
    var connection: GfdiDevice2? = null
        private set

    /** What the device told about itself, once connected. */
    val profile: DeviceInfo?
        get() = connection?.deviceInfo

    val messenger: GfdiMessenger?
        get() = defaultProfile()?.messenger

    val protobuf: DeviceMessenger?
        get() = defaultProfile()?.protobuf

    private fun defaultProfile() = connection?.findHandler(DefaultProfile::class)

    /** A new connection replaces and stops the previous one. */
    fun attach(connection: GfdiDevice2) {
        val previous = this.connection
        this.connection = connection
        if (previous !== connection) previous?.stop()
    }

    fun stop() {
        connection?.stop()
        connection = null
    }

    companion object {
        const val TRANSPORT_BLE = 1

        @JvmStatic
        fun create(context: Context, macAddress: String, transport: Int): GfdiDevice =
            GfdiDevice(macAddress, transport).also { Gdi.getInstance(context).deviceRegistry.addDevice(it) }
    }
}
