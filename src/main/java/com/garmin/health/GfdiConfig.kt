package com.garmin.health

/**
 * @property maxPayloadSize largest payload of one request
 * @property responseTimeoutMillis how long a request waits for its response while the device is silent
 */
data class GfdiConfig(val maxPayloadSize: Int, val responseTimeoutMillis: Long) {
    companion object {
        @JvmStatic
        fun defaultConfig() = GfdiConfig(maxPayloadSize = 1024, responseTimeoutMillis = 15000L)
    }
}
