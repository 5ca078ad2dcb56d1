package com.garmin.health;

/**
 * Values of training_settings segment_page. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum SegmentPageType {
    INVALID((short) 255);

    protected short value;

    SegmentPageType(short value) {
        this.value = value;
    }

    public static SegmentPageType getByValue(Short value) {
        for (SegmentPageType item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
