package com.garmin.health;

/**
 * Values of training_settings autolap_trigger.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum AutolapTrigger {
    INVALID((short) 255);

    protected short value;

    AutolapTrigger(short value) {
        this.value = value;
    }

    public static AutolapTrigger getByValue(Short value) {
        for (AutolapTrigger item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
