package com.garmin.android.deviceinterface

import com.garmin.android.deviceinterface.connection.ble.ServiceSubscriber
import com.garmin.health.GfdiServiceSubscriber
import java.util.UUID

/**
 * The GATT services the library serves on a device, each with the factory of its subscriber.
 */
class DeviceConfiguration(val subscribers: Map<UUID, ServiceSubscriber.Factory>) {
    companion object {
        @JvmField
        val GFDI_SERVICE: UUID = UUID.fromString("af80bad9-0d88-4d8e-82d6-5fe16f08228f")

        /** The device notifies GFDI data on this characteristic. */
        @JvmField
        val GFDI_READ: UUID = UUID.fromString("7219e739-b07a-4451-ae4b-486b75a73d16")

        /** The phone writes GFDI data to this characteristic. */
        @JvmField
        val GFDI_WRITE: UUID = UUID.fromString("449d94b5-782a-46a9-846d-9c7036ebdb9d")

        @JvmStatic
        fun defaultConfiguration() = DeviceConfiguration(
            mapOf(GFDI_SERVICE to GfdiServiceSubscriber.GfdiSubscriberFactory(GFDI_SERVICE, GFDI_READ, GFDI_WRITE))
        )
    }
}
