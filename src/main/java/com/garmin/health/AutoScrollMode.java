package com.garmin.health;

/**
 * Values of training_settings autoscroll. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum AutoScrollMode {
    INVALID((short) 255);

    protected short value;

    AutoScrollMode(short value) {
        this.value = value;
    }

    public static AutoScrollMode getByValue(Short value) {
        for (AutoScrollMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
