package com.garmin.android.deviceinterface.connection.ble

import android.content.Context
import com.garmin.android.deviceinterface.DeviceConfiguration
import com.garmin.health.GattClient
import java.util.UUID

/**
 * Serves one GATT service of a connected device.
 */
interface ServiceSubscriber {
    /** Returns false when the service cannot be used. */
    fun onServiceDiscovered(service: UUID, characteristics: Array<UUID>): Boolean

    fun close()

    interface Factory {
        fun create(context: Context, configuration: DeviceConfiguration, gatt: GattClient): ServiceSubscriber
    }
}
