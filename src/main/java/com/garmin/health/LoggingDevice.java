package com.garmin.health;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.health.customlog.DataSource;

import java.util.Set;

/**
 * A device whose logging can be configured.
 */
public interface LoggingDevice extends Device {

    /** The data sources the device can log; null while that is not known. */
    Set<DataSource> supportedLoggingTypes();

    AccelerometerSamplingRate getAccelerometerSetting();
}
