package com.garmin.device.realtime;

/**
 * Kinds of data a device streams in real time, one GATT characteristic each.
 */
public enum RealTimeDataType {
    HEART_RATE,
    HEART_RATE_VARIABILITY,
    STEPS,
    STRESS,
    SPO2,
    RESPIRATION,
    ACCELEROMETER
}
