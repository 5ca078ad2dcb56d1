/*
 * Reads, checks for and deletes one device's logged records within a time range, using the same
 * WHERE clause for all three so they cover the same rows. Every call fetches the database through
 * DatabaseManager, so it follows a change of context there. getLoggingResult routes each row to a
 * list by its type number and unpacks the little-endian values that LoggingDao wrote.
 */
package com.garmin.health.database;

import android.database.Cursor;

import com.garmin.health.customlog.LoggingResult;
import com.garmin.health.database.dtos.LoggingData;
import com.garmin.health.database.dtos.RawEcgLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Reads and deletes the logged data of a device within a time range; start and end are Unix
 * milliseconds, both included.
 */
public enum GHLoggingDatabaseManager {
    INSTANCE;

    /**
     * BETWEEN includes both ends, so a start greater than the end matches nothing.
     */
    private static final String IN_RANGE = "address = ? AND timestamp BETWEEN ? AND ?";

    public GHDatabase getDatabase() {
        return DatabaseManager.getInstance().getDatabase();
    }

    private static String[] rangeArgs(String address, long start, long end) {
        // The times are bound as text. SQLite gives them the numeric affinity of the INTEGER
        // timestamp column when comparing, so the comparison is still numeric.
        return new String[] {address, Long.toString(start), Long.toString(end)};
    }

    public LoggingResult getLoggingResult(String address, long start, long end) {
        LoggingResult result = new LoggingResult();
        try (Cursor cursor = getDatabase().getReadableDatabase().rawQuery("SELECT type, timestamp, vals"
                + " FROM logging_data WHERE " + IN_RANGE + " ORDER BY timestamp", rangeArgs(address, start, end))) {
            while (cursor.moveToNext()) {
                // Rows with the RAW_ECG type get a RawEcgLog, which the raw ECG list requires.
                List<LoggingData> list = result.listFor(cursor.getInt(0));
                LoggingData record = cursor.getInt(0) == LoggingResult.RAW_ECG ? new RawEcgLog() : new LoggingData();
                // The blob length is divided by 4 to get the value count, so a 12-byte blob gives
                // three ints. They are read back little-endian, as LoggingDao stored them.
                int[] values = new int[cursor.getBlob(2).length / 4];
                ByteBuffer.wrap(cursor.getBlob(2)).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(values);
                // The address column is not selected; each record takes the address passed in.
                record.setAddress(address);
                record.setTimestamp(cursor.getLong(1));
                record.setValues(values);
                list.add(record);
            }
        }
        return result;
    }

    public boolean hasLoggingData(String address, long start, long end) {
        try (Cursor cursor = getDatabase().getReadableDatabase().rawQuery("SELECT 1 FROM logging_data WHERE "
                + IN_RANGE + " LIMIT 1", rangeArgs(address, start, end))) {
            // moveToFirst is true when at least one row matches, and LIMIT 1 stops the query at
            // the first one.
            return cursor.moveToFirst();
        }
    }

    public void deleteLoggingData(String address, long start, long end) {
        // Removes exactly the rows getLoggingResult would return for the same arguments.
        getDatabase().getWritableDatabase().delete("logging_data", IN_RANGE, rangeArgs(address, start, end));
    }
}
