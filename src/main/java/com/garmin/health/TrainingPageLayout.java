package com.garmin.health;

/**
 * Values of training_pages layout. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum TrainingPageLayout {
    INVALID((short) 255);

    protected short code;

    TrainingPageLayout(short code) {
        this.code = code;
    }

    public static TrainingPageLayout fromCode(Short code) {
        for (TrainingPageLayout item : values()) {
            if (code == item.code) return item;
        }
        return INVALID;
    }
}
