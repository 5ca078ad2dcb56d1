package com.garmin.health;

/**
 * Values of training_settings flashlight_activation.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum FlashlightActivation {
    INVALID((short) 255);

    protected short value;

    FlashlightActivation(short value) {
        this.value = value;
    }

    public static FlashlightActivation getByValue(Short value) {
        for (FlashlightActivation item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
