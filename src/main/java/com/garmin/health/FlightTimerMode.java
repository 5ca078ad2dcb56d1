package com.garmin.health;

/**
 * Values of training_settings flight_timer. Codes fit a uint8; any code not listed gives INVALID.
 */
public enum FlightTimerMode {
    INVALID((short) 255);

    protected short value;

    FlightTimerMode(short value) {
        this.value = value;
    }

    public static FlightTimerMode getByValue(Short value) {
        for (FlightTimerMode item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
