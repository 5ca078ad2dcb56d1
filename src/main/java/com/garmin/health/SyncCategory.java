package com.garmin.health;

/**
 * The kinds of data a sync downloads from a device.
 */
public class SyncCategory {
    public enum Category {
        LOGGING
    }
}
