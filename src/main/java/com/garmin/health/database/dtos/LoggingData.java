/*
 * One logged record of a device: its address, its time and its int values.
 * GHLoggingDatabaseManager fills records through the empty constructor and the setters. LoggingDao
 * writes the same three fields, with the values packed as little-endian ints.
 */
package com.garmin.health.database.dtos;

import com.garmin.health.sync.SyncResult;

/**
 * One logged record of a device: when it was taken (Unix milliseconds) and its values.
 */
public class LoggingData implements SyncResult {
    /**
     * May be null, and estimateSize then counts no bytes for it.
     */
    private String address;
    private long timestamp;
    /**
     * Kept as given, not copied. A null makes both LoggingDao.insert and estimateSize throw.
     */
    private int[] values;

    public LoggingData() {
    }

    public LoggingData(String address, long timestamp, int[] values) {
        this.address = address;
        this.timestamp = timestamp;
        this.values = values;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
