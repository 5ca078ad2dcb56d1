/*
 * An immutable record of a FIT file that could not be kept, with its failure reason, as
 * FailedFitFileDao stores it. The second constructor builds one from a FitFile, turning its 0 and
 * 1 flags into booleans.
 */
package com.garmin.health.database.dtos;

/**
 * A downloaded FIT file that could not be kept as a FitFile, with the reason.
 */
public class FailedFitFile {
    private final long unitId;
    private final byte[] data;
    private final String reason;
    private final boolean isLoggingFile;
    private final boolean isCompressed;

    public FailedFitFile(byte[] data, long unitId, String reason, boolean isLoggingFile, boolean isCompressed) {
        this.data = data;
        this.unitId = unitId;
        this.reason = reason;
        this.isLoggingFile = isLoggingFile;
        this.isCompressed = isCompressed;
    }

    public FailedFitFile(FitFile file, Exception error) {
        // Only a flag of exactly 1 becomes true, so a stored 2 turns into false. String.valueOf
        // gives "null" for a null error. The data array is the file's own array, not a copy.
        this(file.getData(), file.getUnitId(), String.valueOf(error), file.getIsLoggingFile() == 1,
                file.getIsCompressed() == 1);
    }

    public long getUnitId() {
        return unitId;
    }

    public byte[] getData() {
        return data;
    }

    public String getReason() {
        return reason;
    }

    public boolean isLoggingFile() {
        return isLoggingFile;
    }

    public boolean isCompressed() {
        return isCompressed;
    }
}
