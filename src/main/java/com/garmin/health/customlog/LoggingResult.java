/*
 * Holds the logged records of one device in ten lists, one per type number. listFor lets
 * GHLoggingDatabaseManager route each stored row to its list by that number. estimateSize adds up
 * the records of all ten lists. The setters replace whole lists, so listFor and estimateSize then
 * work on the new lists.
 */
package com.garmin.health.customlog;

import com.garmin.health.database.dtos.LoggingData;
import com.garmin.health.database.dtos.RawEcgLog;
import com.garmin.health.sync.SyncResult;
import com.garmin.proto.generated.GDIHSAData.HSAFitLogConfig.LoggingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Logged data of one device, one list per logging type.
 */
public class LoggingResult implements SyncResult {

    /**
     * Type number of raw ECG data, next to the numbers of HSAFitLogConfig.LoggingType.
     */
    public static final int RAW_ECG = 9;

    /**
     * Every list starts empty rather than null, so the list from listFor can be added to at once.
     * A null passed to a setter makes estimateSize throw.
     */
    private List<LoggingData> zeroCrossingList = new ArrayList<>();
    private List<LoggingData> heartRateList = new ArrayList<>();
    private List<LoggingData> hrvList = new ArrayList<>();
    private List<LoggingData> pulseOxList = new ArrayList<>();
    private List<LoggingData> respirationList = new ArrayList<>();
    private List<LoggingData> stepList = new ArrayList<>();
    private List<LoggingData> stressList = new ArrayList<>();
    private List<LoggingData> rawPpgList = new ArrayList<>();
    private List<LoggingData> rawAccelerometerList = new ArrayList<>();
    /**
     * Typed as RawEcgLog, yet both listFor and estimateSize handle it as a list of LoggingData, so
     * RawEcgLog records are LoggingData too.
     */
    private List<RawEcgLog> rawEcgList = new ArrayList<>();

    /**
     * The list of a type number (LoggingType numbers, RAW_ECG), null for another number. The
     * RAW_ECG list takes RawEcgLog records only.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<LoggingData> listFor(int type) {
        // The cases use the protobuf enum's _VALUE int constants because a switch needs
        // compile-time constants.
        switch (type) {
            case LoggingType.ZERO_CROSSING_VALUE: return zeroCrossingList;
            case LoggingType.HEART_RATE_VALUE: return heartRateList;
            case LoggingType.HRV_VALUE: return hrvList;
            case LoggingType.SPO2_VALUE: return pulseOxList;
            case LoggingType.RESPIRATION_VALUE: return respirationList;
            case LoggingType.STEPS_VALUE: return stepList;
            case LoggingType.STRESS_VALUE: return stressList;
            case LoggingType.RAW_PPG_VALUE: return rawPpgList;
            case LoggingType.RAW_ACCEL_VALUE: return rawAccelerometerList;
            // The raw cast returns the ECG list as a List of LoggingData. Adding a plain
            // LoggingData still compiles, but getRawEcgList then yields an element that fails the
            // cast to RawEcgLog when read.
            case RAW_ECG: return (List) rawEcgList;
            // Callers get null for a number with no list and must check before adding.
            default: return null;
        }
    }

    /**
     * Approximate size in bytes of the records when sent: timestamp and values, the address as
     * UTF-16.
     */
    public long estimateSize() {
        long size = 0;
        // The order of the lists here has no effect on the sum.
        for (List<? extends LoggingData> list : Arrays.asList(zeroCrossingList, heartRateList, hrvList,
                pulseOxList, respirationList, stepList, stressList, rawPpgList, rawAccelerometerList, rawEcgList)) {
            for (LoggingData data : list) {
                // Each record counts 12 bytes, plus 4 per value, plus 2 per address character. For
                // example, three values and a 17-character address give 12 + 12 + 34 = 58. The 4L
                // and 2L keep the arithmetic in long, and a record with null values throws here.
                size += 12 + 4L * data.getValues().length
                        + (data.getAddress() == null ? 0 : 2L * data.getAddress().length());
            }
        }
        return size;
    }

    public List<LoggingData> getZeroCrossingList() {
        return zeroCrossingList;
    }

    public void setZeroCrossingList(List<LoggingData> zeroCrossingList) {
        this.zeroCrossingList = zeroCrossingList;
    }

    public List<LoggingData> getHeartRateList() {
        return heartRateList;
    }

    public void setHeartRateList(List<LoggingData> heartRateList) {
        this.heartRateList = heartRateList;
    }

    public List<LoggingData> getHrvList() {
        return hrvList;
    }

    public void setHrvList(List<LoggingData> hrvList) {
        this.hrvList = hrvList;
    }

    public List<LoggingData> getPulseOxList() {
        return pulseOxList;
    }

    public void setPulseOxList(List<LoggingData> pulseOxList) {
        this.pulseOxList = pulseOxList;
    }

    public List<LoggingData> getRespirationList() {
        return respirationList;
    }

    public void setRespirationList(List<LoggingData> respirationList) {
        this.respirationList = respirationList;
    }

    public List<LoggingData> getStepList() {
        return stepList;
    }

    public void setStepList(List<LoggingData> stepList) {
        this.stepList = stepList;
    }

    public List<LoggingData> getStressList() {
        return stressList;
    }

    public void setStressList(List<LoggingData> stressList) {
        this.stressList = stressList;
    }

    public List<LoggingData> getRawPpgList() {
        return rawPpgList;
    }

    public void setRawPpgList(List<LoggingData> rawPpgList) {
        this.rawPpgList = rawPpgList;
    }

    public List<LoggingData> getRawAccelerometerList() {
        return rawAccelerometerList;
    }

    public void setRawAccelerometerList(List<LoggingData> rawAccelerometerList) {
        this.rawAccelerometerList = rawAccelerometerList;
    }

    public List<RawEcgLog> getRawEcgList() {
        return rawEcgList;
    }

    public void setRawEcgList(List<RawEcgLog> rawEcgList) {
        this.rawEcgList = rawEcgList;
    }
}
