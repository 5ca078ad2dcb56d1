package com.garmin.health;

/**
 * Values of training_pages visibility_mode. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum VisibilityMode {
    INVALID((short) 255);

    protected short code;

    VisibilityMode(short code) {
        this.code = code;
    }

    public static VisibilityMode fromCode(Short code) {
        for (VisibilityMode item : values()) {
            if (code == item.code) return item;
        }
        return INVALID;
    }
}
