package com.garmin.health;

/**
 * A FIT date_time: seconds since the FIT epoch, 1989-12-31 00:00:00 UTC.
 */
public class DateTime {

    private final long timestamp;

    public DateTime(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
