package com.garmin.health;

/**
 * Values of training_settings autopause_mode. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum AutoPauseMode {
    INVALID((short) 255);

    protected short value;

    AutoPauseMode(short value) {
        this.value = value;
    }

    public static AutoPauseMode getByValue(Short value) {
        for (AutoPauseMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
