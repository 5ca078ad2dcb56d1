/*
 * Base for ECG log collectors: a subclass supplies createRecord and serializeRecord, and
 * addSamples turns each accepted block of samples into one record, kept in arrival order.
 * applyToResult is left to the subclass, which reads the collected records through getRecords.
 */
package com.garmin.health;

import com.garmin.health.customlog.LoggingResult;
import com.garmin.health.licensing.LicenseChecker;
import com.garmin.health.licensing.LicenseProto;
import com.garmin.health.sync.SyncResult;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Collects the ECG records of one log, for the logging result they belong to. Samples are taken
 * only while the licence covers the task's feature.
 */
abstract class EcgLogTask<L extends SyncResult, E extends L> {

    private final LicenseProto.LicenseFeature feature;
    private final LicenseChecker licenseChecker;
    private final List<L> records = new ArrayList<>();

    protected EcgLogTask(LicenseProto.LicenseFeature feature, LicenseChecker licenseChecker) {
        this.feature = feature;
        this.licenseChecker = licenseChecker;
    }

    protected abstract E createRecord();

    protected abstract void serializeRecord(RecordWriter writer, E record);

    public abstract void applyToResult(LoggingResult result);

    public abstract void setTimeOffset(long timeOffset);

    public abstract void setTimeZone(TimeZone timeZone);

    /**
     * Returns whether the block was taken.
     */
    public boolean addSamples(String address, long timestamp, int[] samples) {
        // The licence is checked for each block, so if it lapses mid-log, later blocks are refused
        // while records already added stay.
        if (!licenseChecker.isLicensed(feature)) {
            return false;
        }
        addRecord(address, timestamp, samples);
        return true;
    }

    /**
     * Adds a record without the licence check that addSamples makes.
     */
    void addRecord(String address, long timestamp, int[] samples) {
        E record = createRecord();
        serializeRecord(new RecordWriter(address, timestamp, samples), record);
        records.add(record);
    }

    /**
     * Returns the live list, not a copy.
     */
    protected List<L> getRecords() {
        return records;
    }
}
