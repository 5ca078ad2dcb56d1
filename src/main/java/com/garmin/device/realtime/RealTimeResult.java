package com.garmin.device.realtime;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One real-time reading: its Unix time in milliseconds and either a value (beats per minute,
 * beat interval in milliseconds, steps, stress score, SpO2 percent or breaths per minute) or, for
 * the accelerometer, samples of {x, y, z} in milli-g.
 */
public class RealTimeResult implements Parcelable {

    private final long timestamp;
    private final int value;
    private final int[][] accelerations;

    public RealTimeResult(long timestamp, int value) {
        this(timestamp, value, new int[0][]);
    }

    public RealTimeResult(long timestamp, int[][] accelerations) {
        this(timestamp, 0, accelerations);
    }

    private RealTimeResult(long timestamp, int value, int[][] accelerations) {
        this.timestamp = timestamp;
        this.value = value;
        this.accelerations = accelerations;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getValue() {
        return value;
    }

    public int[][] getAccelerations() {
        return accelerations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeInt(value);
        dest.writeInt(accelerations.length);
        for (int[] sample : accelerations) {
            dest.writeIntArray(sample);
        }
    }

    public static final Creator<RealTimeResult> CREATOR = new Creator<RealTimeResult>() {
        @Override
        public RealTimeResult createFromParcel(Parcel in) {
            long timestamp = in.readLong();
            int value = in.readInt();
            int[][] samples = new int[in.readInt()][];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = in.createIntArray();
            }
            return new RealTimeResult(timestamp, value, samples);
        }

        @Override
        public RealTimeResult[] newArray(int size) {
            return new RealTimeResult[size];
        }
    };
}
