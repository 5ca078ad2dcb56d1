package com.garmin.device.realtime;

/**
 * Accelerometer sampling rates a device can stream at, in samples per second.
 */
public enum AccelerometerSamplingRate {
    HZ_25(25),
    HZ_50(50),
    HZ_100(100);

    private final int value;

    AccelerometerSamplingRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
