package com.garmin.health;

/**
 * Values of training_settings stamina_duration_display_type.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum StaminaDisplayType {
    INVALID((short) 255);

    protected short value;

    StaminaDisplayType(short value) {
        this.value = value;
    }

    public static StaminaDisplayType getByValue(Short value) {
        for (StaminaDisplayType item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
