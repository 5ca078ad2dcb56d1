package com.garmin.health;

/**
 * Values of set_summary bike_equipment. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum BikeEquipment {
    INVALID((short) 255);

    protected short code;

    BikeEquipment(short code) {
        this.code = code;
    }

    public static BikeEquipment fromCode(Short code) {
        for (BikeEquipment item : values()) {
            if (code == item.code) return item;
        }
        return INVALID;
    }
}
