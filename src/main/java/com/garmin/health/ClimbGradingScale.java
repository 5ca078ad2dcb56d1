package com.garmin.health;

/**
 * Values of training_settings climb_grading_scale.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum ClimbGradingScale {
    INVALID((short) 255);

    protected short value;

    ClimbGradingScale(short value) {
        this.value = value;
    }

    public static ClimbGradingScale getByValue(Short value) {
        for (ClimbGradingScale item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
