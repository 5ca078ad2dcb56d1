package com.garmin.android.deviceinterface

/**
 * How a device session ended.
 */
enum class DeviceState {
    FINISHED_WITH_SUCCESS,
    FINISHED_WITH_FAILURE,
}
