package com.garmin.health;

/**
 * Values of training_settings auto_fly. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum AutoFlyMode {
    INVALID((short) 255);

    protected short value;

    AutoFlyMode(short value) {
        this.value = value;
    }

    public static AutoFlyMode getByValue(Short value) {
        for (AutoFlyMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
