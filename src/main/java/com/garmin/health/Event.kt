package com.garmin.health

/**
 * Something that happened to a device connection; profile is set for PROFILE_RECEIVED and
 * message for SUBSCRIBE_FAILED, source for both: the connection that reports it.
 */
class Event(val type: Type, val macAddress: String, val message: String?, val profile: DeviceInfo?, val source: GattClient? = null) {
    enum class Type {
        BONDED,
        PROFILE_RECEIVED,
        SUBSCRIBE_FAILED,
        DISCONNECTED,
    }

    override fun toString() = "Event($type, $macAddress${message?.let { ", $it" } ?: ""})"
}
