package com.garmin.health;

/**
 * Values of vector3_cal handedness. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum Side {
    INVALID((short) 255);

    protected short code;

    Side(short code) {
        this.code = code;
    }

    public static Side fromCode(Short code) {
        for (Side item : values()) {
            if (code == item.code) return item;
        }
        return INVALID;
    }
}
