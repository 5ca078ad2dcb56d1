/*
 * Lists the kinds of data a custom log can record, each with a fixed default interval. Each
 * constant travels through a Parcel as its name, and toString gives that name with spaces.
 */
package com.garmin.health.customlog;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.internal.util.Guarded;

import java.util.EnumSet;
import java.util.Set;

public enum DataSource implements Parcelable {

    /**
     * Each argument becomes the value that defaultInterval returns.
     */
    HEART_RATE_VARIABILITY(1),
    ZERO_CROSSING(30),
    HEART_RATE(30),
    STEPS(1),
    STRESS(10),
    PULSE_OX(30),
    RESPIRATION(10),
    RAW_ACCELEROMETER(1);

    /**
     * INTERVAL_SOURCES and NO_INTERVAL_SOURCES split the eight constants so that each constant is
     * in exactly one set. Every no-interval source has a default of 1.
     */
    public static final Set<DataSource> INTERVAL_SOURCES = EnumSet.of(ZERO_CROSSING,
            HEART_RATE,
            STRESS,
            PULSE_OX,
            RESPIRATION);

    public static final Set<DataSource> NO_INTERVAL_SOURCES = EnumSet.of(HEART_RATE_VARIABILITY,
            STEPS,
            RAW_ACCELEROMETER);

    @Guarded
    private int interval;

    DataSource(int interval) {
        this.interval = interval;
    }

    public int defaultInterval() {
        return interval;
    }

    @Override
    public String toString() {
        // For example, HEART_RATE_VARIABILITY prints as "HEART RATE VARIABILITY".
        return name().replace('_', ' ');
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
    }

    public static final Parcelable.Creator<DataSource> CREATOR = new Parcelable.Creator<DataSource>() {
        @Override
        public DataSource createFromParcel(Parcel source) {
            // valueOf throws IllegalArgumentException for a name that is not a constant, and
            // NullPointerException for a null string.
            return DataSource.valueOf(source.readString());
        }

        @Override
        public DataSource[] newArray(int size) {
            return new DataSource[size];
        }
    };
}
