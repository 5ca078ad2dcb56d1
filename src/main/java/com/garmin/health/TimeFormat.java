package com.garmin.health;

/**
 * Clock format setting.
 */
public enum TimeFormat {
    HOUR24, HOUR12, INVALID
}
