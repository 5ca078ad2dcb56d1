package com.garmin.health;

/**
 * Values of training_settings flashlight_mode.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum FlashlightStrobeMode {
    INVALID((short) 255);

    protected short value;

    FlashlightStrobeMode(short value) {
        this.value = value;
    }

    public static FlashlightStrobeMode getByValue(Short value) {
        for (FlashlightStrobeMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
