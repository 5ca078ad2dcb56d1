package com.garmin.health;

/**
 * Values of training_settings repcount_enabled.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum RepCountMode {
    INVALID((short) 255);

    protected short value;

    RepCountMode(short value) {
        this.value = value;
    }

    public static RepCountMode getByValue(Short value) {
        for (RepCountMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
