package com.garmin.health;

/**
 * Values of training_settings climb_pro_detection_mode.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum ClimbProDetection {
    INVALID((short) 255);

    protected short value;

    ClimbProDetection(short value) {
        this.value = value;
    }

    public static ClimbProDetection getByValue(Short value) {
        for (ClimbProDetection item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
