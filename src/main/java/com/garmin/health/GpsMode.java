package com.garmin.health;

/**
 * Values of training_settings gps_mode. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum GpsMode {
    INVALID((short) 255);

    protected short value;

    GpsMode(short value) {
        this.value = value;
    }

    public static GpsMode getByValue(Short value) {
        for (GpsMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
