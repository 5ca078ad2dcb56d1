package com.garmin.health

import com.garmin.android.deviceinterface.DeviceState

/**
 * A connected device's sync session (a capability in CapabilityRegistry).
 */
interface DeviceSyncSession {
    /** Ends the sync the device asked for, telling it how it went. */
    fun finishSync(state: DeviceState)
}
