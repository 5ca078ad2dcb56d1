/*
 * Supplies the current time in milliseconds; SYSTEM returns System.currentTimeMillis.
 */
package com.garmin.health

interface Clock {
    /** Milliseconds. */
    val now: Long

    companion object {
        @JvmField
        val SYSTEM: Clock = object : Clock {
            override val now: Long
                get() = System.currentTimeMillis()
        }
    }
}
