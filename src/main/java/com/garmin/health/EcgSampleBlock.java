package com.garmin.health;

/**
 * The part of an ECG record that holds the samples.
 */
public interface EcgSampleBlock {
    void setSamples(int[] samples);
}
