/*
 * A row of the fit_file table, with flags kept as the table's 0 and 1 integers. The id stays 0
 * until FitFileDao.insert sets the row id. createFile builds a new, non-logging file from
 * downloaded bytes.
 */
package com.garmin.health.database.dtos;

/**
 * A FIT file downloaded from a device, kept until it is processed.
 */
public class FitFile {
    private long id;
    private final long unitId;
    private final byte[] data;
    private int isLoggingFile;
    private int isCompressed;

    /**
     * Used by getLoggingFiles to rebuild stored rows with their real ids.
     */
    public FitFile(long id, long unitId, byte[] data, int isLoggingFile, int isCompressed) {
        this.id = id;
        this.unitId = unitId;
        this.data = data;
        this.isLoggingFile = isLoggingFile;
        this.isCompressed = isCompressed;
    }

    /**
     * Returns null for a file without data.
     */
    public static FitFile createFile(long unitId, byte[] data, boolean isCompressed) {
        // Callers must check for null, which comes back for both null and empty data.
        if (data == null || data.length == 0) {
            return null;
        }
        // A new file is never flagged as a logging file. Unless setIsLoggingFile(1) is called
        // before insert, getLoggingFiles will not return it.
        return new FitFile(0, unitId, data, 0, isCompressed ? 1 : 0);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUnitId() {
        return unitId;
    }

    /**
     * Returns the stored array itself, so changes to it also change this file.
     */
    public byte[] getData() {
        return data;
    }

    public int getIsLoggingFile() {
        return isLoggingFile;
    }

    public void setIsLoggingFile(int isLoggingFile) {
        this.isLoggingFile = isLoggingFile;
    }

    public int getIsCompressed() {
        return isCompressed;
    }

    public void setIsCompressed(int isCompressed) {
        this.isCompressed = isCompressed;
    }
}
