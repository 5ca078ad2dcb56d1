package com.garmin.health;

/**
 * Values of training_settings altimeter_source.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum AltimeterSource {
    INVALID((short) 255);

    protected short value;

    AltimeterSource(short value) {
        this.value = value;
    }

    public static AltimeterSource getByValue(Short value) {
        for (AltimeterSource item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
