package com.garmin.health;

/**
 * Values of training_settings self_evaluation_mode.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum SelfEvaluationMode {
    INVALID((short) 255);

    protected short value;

    SelfEvaluationMode(short value) {
        this.value = value;
    }

    public static SelfEvaluationMode getByValue(Short value) {
        for (SelfEvaluationMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
