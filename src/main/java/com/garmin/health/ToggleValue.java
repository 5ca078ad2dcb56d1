package com.garmin.health;

/**
 * Values of the BOOL toggle fields of training_settings and training_pages.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum ToggleValue {
    OFF((short) 0),
    ON((short) 1),
    INVALID((short) 255);

    protected short value;

    ToggleValue(short value) {
        this.value = value;
    }

    public static ToggleValue getByValue(Short value) {
        for (ToggleValue item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
