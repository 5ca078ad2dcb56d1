package com.garmin.android.deviceinterface

import java.util.concurrent.ConcurrentHashMap

/**
 * Per-device capabilities (sessions other parts of the library offer for a connected device),
 * looked up by MAC address and type.
 */
class CapabilityRegistry private constructor() {
    private val capabilities = ConcurrentHashMap<String, MutableMap<Class<*>, Any>>()

    fun <T : Any> registerCapability(macAddress: String, type: Class<T>, capability: T) {
        capabilities.getOrPut(macAddress) { ConcurrentHashMap() }[type] = capability
    }

    fun <T : Any> getCapability(macAddress: String, type: Class<T>): T? =
        capabilities[macAddress]?.get(type)?.let { type.cast(it) }

    fun removeCapabilities(macAddress: String) {
        capabilities.remove(macAddress)
    }

    companion object {
        private val instance = CapabilityRegistry()

        @JvmStatic
        fun getInstance() = instance
    }
}
