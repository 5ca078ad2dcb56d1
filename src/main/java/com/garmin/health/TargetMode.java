package com.garmin.health;

/**
 * Values of training_settings target_mode. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum TargetMode {
    INVALID((short) 255);

    protected short value;

    TargetMode(short value) {
        this.value = value;
    }

    public static TargetMode getByValue(Short value) {
        for (TargetMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
