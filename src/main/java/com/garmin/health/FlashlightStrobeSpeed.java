package com.garmin.health;

/**
 * Values of training_settings flashlight_speed.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum FlashlightStrobeSpeed {
    INVALID((short) 255);

    protected short value;

    FlashlightStrobeSpeed(short value) {
        this.value = value;
    }

    public static FlashlightStrobeSpeed getByValue(Short value) {
        for (FlashlightStrobeSpeed item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
