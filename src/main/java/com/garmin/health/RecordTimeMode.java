package com.garmin.health;

/**
 * Values of training_settings data_recording_interval: data_recording_value is a time for TIME
 * and a distance for DISTANCE. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum RecordTimeMode {
    TIME((short) 1),
    DISTANCE((short) 2),
    INVALID((short) 255);

    protected short value;

    RecordTimeMode(short value) {
        this.value = value;
    }

    public static RecordTimeMode getByValue(Short value) {
        for (RecordTimeMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
