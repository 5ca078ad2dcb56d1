package com.garmin.health

/**
 * The FIT file types a sync moves.
 */
enum class SyncFileType(private val typeId: Int) {
    DEVICE(1),
    SETTINGS(2),
    ACTIVITY(4);

    fun typeId(): Int = typeId
}
