package com.garmin.internal.util;

import java.util.concurrent.TimeUnit;

/**
 * Converts between Unix time and device time, which counts from 1989-12-31T00:00:00Z.
 */
public final class GarminTime {

    /** Unix seconds at the device epoch. */
    public static final long GARMIN_EPOCH_OFFSET_SECONDS = 631065600L;

    private GarminTime() {
    }

    public static long toUnixTime(long garminTime, TimeUnit inUnit, TimeUnit outUnit) {
        return outUnit.convert(inUnit.toMillis(garminTime) + TimeUnit.SECONDS.toMillis(GARMIN_EPOCH_OFFSET_SECONDS),
                TimeUnit.MILLISECONDS);
    }

    public static long toGarminTime(long unixTime, TimeUnit inUnit, TimeUnit outUnit) {
        return outUnit.convert(inUnit.toMillis(unixTime) - TimeUnit.SECONDS.toMillis(GARMIN_EPOCH_OFFSET_SECONDS),
                TimeUnit.MILLISECONDS);
    }
}
