package com.garmin.health;

/**
 * Values of set_summary bike_position. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum BikePosition {
    INVALID((short) 255);

    protected short code;

    BikePosition(short code) {
        this.code = code;
    }

    public static BikePosition fromCode(Short code) {
        for (BikePosition item : values()) {
            if (code == item.code) return item;
        }
        return INVALID;
    }
}
