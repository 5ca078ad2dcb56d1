/*
 * Keeps the connected GFDI devices in a concurrent map keyed by MAC address, which several threads
 * may read and change at once.
 */
package com.garmin.android.deviceinterface

import com.garmin.health.GfdiDevice
import java.util.concurrent.ConcurrentHashMap

/**
 * The GFDI devices that are connected, by MAC address.
 */
class ConnectedDeviceRegistry {
    private val devices = ConcurrentHashMap<String, GfdiDevice>()

    fun addDevice(device: GfdiDevice) {
        // A second device with the same address replaces the first.
        devices[device.macAddress] = device
    }

    fun getDevice(macAddress: String): GfdiDevice? = devices[macAddress]

    fun removeDevice(macAddress: String) {
        devices.remove(macAddress)
    }
}
