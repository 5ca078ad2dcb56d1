package com.garmin.health;

/**
 * Order of day and month in a date setting.
 */
public enum DateOrder {
    MONTH_DAY, DAY_MONTH, INVALID
}
