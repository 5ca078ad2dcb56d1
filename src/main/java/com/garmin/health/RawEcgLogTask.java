package com.garmin.health;

import com.garmin.health.customlog.LoggingResult;
import com.garmin.health.database.dtos.RawEcgLog;
import com.garmin.health.licensing.LicenseChecker;
import com.garmin.health.licensing.LicenseProto;

import java.util.TimeZone;

/**
 * For tracking raw ECG PPG logs.
 */
class RawEcgLogTask extends EcgLogTask<RawEcgLog, RawEcgLogEntry> {

    /**
     * Constructor for RawEcgLogTask.
     *  @param logName      name of the log
     * @param licenseChecker used to check the PPG logging license
     */
    public RawEcgLogTask(String logName, LicenseChecker licenseChecker) {
        // Gated on the LOGGING_PPG license feature, checked through the given licenseChecker.
        super(LicenseProto.LicenseFeature.LOGGING_PPG, licenseChecker);
        this.logName = logName;
    }

    private final String logName;

    @Override
    protected RawEcgLogEntry createRecord() {
        return new RawEcgLogEntry(logName);
    }

    @Override
    protected void serializeRecord(RecordWriter writer, RawEcgLogEntry record) {
        // The entry is both EcgSampleSet and EcgSampleBlock; the set is written before the
        // block.
        writer.writeSampleSet(record);
        writer.writeSampleBlock(record);
    }

    @Override
    public void applyToResult(LoggingResult result) {
        // Hands every collected entry to the result as its raw ECG list.
        result.setRawEcgList(getRecords());
    }

    /**
     * Time offset and time zone are ignored by this task.
     */
    @Override
    public void setTimeOffset(long timeOffset) {
        //No-op
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        //No-op
    }
}
