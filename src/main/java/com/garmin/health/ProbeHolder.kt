package com.garmin.health

/**
 * Holds the probe result of this process; null while probing is not hosted here.
 */
object ProbeHolder {
    @Volatile
    private var result: ProbeResult? = null

    fun current(): ProbeResult? = result

    fun set(probeResult: ProbeResult?) {
        result = probeResult
    }
}
