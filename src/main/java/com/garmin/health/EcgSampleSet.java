package com.garmin.health;

/**
 * The part of an ECG record that says whose samples it holds and from when.
 */
public interface EcgSampleSet {
    void setSampleSet(String address, long timestamp);
}
