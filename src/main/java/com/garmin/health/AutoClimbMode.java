package com.garmin.health;

/**
 * Values of training_settings auto_climb_mode.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum AutoClimbMode {
    INVALID((short) 255);

    protected short value;

    AutoClimbMode(short value) {
        this.value = value;
    }

    public static AutoClimbMode getByValue(Short value) {
        for (AutoClimbMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
