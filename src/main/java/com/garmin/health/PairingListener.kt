/*
 * Pairing progress callbacks: a probe delivers the discovered device, while start and code events
 * identify the device by MAC address.
 */
package com.garmin.health

import com.garmin.device.discovery.BleDiscoveredDevice

/**
 * Listener interface for receiving pairing-related events.
 */
internal interface PairingListener {
    fun onDeviceProbed(probedDevice: BleDiscoveredDevice)
    fun onPairingStarted(macAddress: String)
    fun onPairingCode(macAddress: String, code: String)
}
