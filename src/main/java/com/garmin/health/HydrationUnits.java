package com.garmin.health;

/**
 * Values of training_settings hydration_preferred_units.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum HydrationUnits {
    INVALID((short) 255);

    protected short value;

    HydrationUnits(short value) {
        this.value = value;
    }

    public static HydrationUnits getByValue(Short value) {
        for (HydrationUnits item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
