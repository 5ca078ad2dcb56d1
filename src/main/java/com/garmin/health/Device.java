package com.garmin.health;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.health.customlog.LoggingSyncListener;

import java.util.Set;

/**
 * A paired device.
 */
public interface Device {

    String address();

    long unitId();

    String friendlyName();

    /** Null when the product number is not a supported model. */
    DeviceModel model();

    ConnectionState connectionState();

    /** The types the connected device can stream; null while it is not connected. */
    Set<RealTimeDataType> supportedRealTimeTypes();

    /** The rate the accelerometer streams at from its next enabling. */
    void samplingFrequency(AccelerometerSamplingRate rate);

    /** Starts downloading the logged data unless a download runs. */
    void downloadLoggedData();

    /** Starts downloading the logged data, reporting to the listener. */
    void downloadLoggedData(LoggingSyncListener listener);

    boolean isDownloadingLoggedData();
}
