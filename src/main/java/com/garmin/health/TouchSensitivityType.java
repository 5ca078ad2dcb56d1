package com.garmin.health;

/**
 * Values of training_settings touch_sensitivity.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum TouchSensitivityType {
    INVALID((short) 255);

    protected short value;

    TouchSensitivityType(short value) {
        this.value = value;
    }

    public static TouchSensitivityType getByValue(Short value) {
        for (TouchSensitivityType item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
