package com.garmin.health;

/**
 * Values of training_settings flashlight_color.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum FlashlightColor {
    INVALID((short) 255);

    protected short value;

    FlashlightColor(short value) {
        this.value = value;
    }

    public static FlashlightColor getByValue(Short value) {
        for (FlashlightColor item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
