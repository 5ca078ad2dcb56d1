package com.garmin.health;

/**
 * Values of training_settings auto_start_mode.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum AutoStartMode {
    INVALID((short) 255);

    protected short value;

    AutoStartMode(short value) {
        this.value = value;
    }

    public static AutoStartMode getByValue(Short value) {
        for (AutoStartMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
