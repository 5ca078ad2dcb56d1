package com.garmin.health;

/**
 * Values of training_pages field_display. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum DisplayField {
    INVALID((short) 255);

    protected short code;

    DisplayField(short code) {
        this.code = code;
    }

    public static DisplayField fromCode(Short code) {
        for (DisplayField item : values()) {
            if (code == item.code) return item;
        }
        return INVALID;
    }
}
