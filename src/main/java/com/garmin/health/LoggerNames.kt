@file:JvmName("LoggerNames")

package com.garmin.health

/**
 * The logger name for one instance: prefix and class name, the instance's identity and, when
 * given, the device's MAC address, e.g. "GFDI#MessageWriter@1b6d3586[F0:00:00:00:00:01]".
 */
fun loggerName(prefix: String, name: String, instance: Any?, macAddress: String?): String {
    val identity = instance?.let { "@" + Integer.toHexString(System.identityHashCode(it)) } ?: ""
    return prefix + name + identity + (macAddress?.let { "[$it]" } ?: "")
}
