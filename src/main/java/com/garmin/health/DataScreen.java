package com.garmin.health;

/**
 * Values of training_pages data_screen_type. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum DataScreen {
    INVALID((short) 255);

    protected short code;

    DataScreen(short code) {
        this.code = code;
    }

    public static DataScreen fromCode(Short code) {
        for (DataScreen item : values()) {
            if (code == item.code) return item;
        }
        return INVALID;
    }
}
