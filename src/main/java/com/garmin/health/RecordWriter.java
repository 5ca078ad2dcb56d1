package com.garmin.health;

/**
 * Writes one block of logged ECG samples into a record: the set (device and start time in Unix
 * milliseconds) and the block (the samples).
 */
public class RecordWriter {
    private final String address;
    private final long timestamp;
    private final int[] samples;

    RecordWriter(String address, long timestamp, int[] samples) {
        this.address = address;
        this.timestamp = timestamp;
        this.samples = samples;
    }

    public void writeSampleSet(EcgSampleSet set) {
        set.setSampleSet(address, timestamp);
    }

    public void writeSampleBlock(EcgSampleBlock block) {
        block.setSamples(samples);
    }
}
