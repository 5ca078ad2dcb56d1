/*
 * An ECG record that RecordWriter fills: the sample set's address and timestamp, and the block's
 * samples, go into the inherited RawEcgLog fields, and the log name is kept alongside them.
 */
package com.garmin.health;

import com.garmin.health.database.dtos.RawEcgLog;

/**
 * A raw ECG record of a named log.
 */
public class RawEcgLogEntry extends RawEcgLog implements EcgSampleSet, EcgSampleBlock {
    private final String logName;

    public RawEcgLogEntry(String logName) {
        this.logName = logName;
    }

    public String getLogName() {
        return logName;
    }

    @Override
    public void setSampleSet(String address, long timestamp) {
        setAddress(address);
        setTimestamp(timestamp);
    }

    @Override
    public void setSamples(int[] samples) {
        setValues(samples);
    }
}
