package com.garmin.health

/**
 * How a device asks to be synced.
 */
enum class SyncOption {
    /** A sync the device started by itself. */
    NORMAL,
    /** A sync the user started on the device. */
    MANUAL,
}
