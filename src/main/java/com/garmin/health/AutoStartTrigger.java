package com.garmin.health;

/**
 * Values of training_settings auto_start_timer_trigger.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum AutoStartTrigger {
    INVALID((short) 255);

    protected short value;

    AutoStartTrigger(short value) {
        this.value = value;
    }

    public static AutoStartTrigger getByValue(Short value) {
        for (AutoStartTrigger item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
