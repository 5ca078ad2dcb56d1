package com.garmin.health.realtime;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.RealTimeDataListener;

import java.util.Set;

/**
 * Turns real-time data of paired devices on and off and hands it to listeners.
 */
public interface RealTimeDataManager {

    void addRealTimeDataListener(RealTimeDataListener listener, Set<RealTimeDataType> types);

    void removeRealTimeDataListener(RealTimeDataListener listener, Set<RealTimeDataType> types);

    /** Throws IllegalArgumentException when the device is not paired. */
    void enableRealTimeData(String macAddress, Set<RealTimeDataType> types);

    /** Throws IllegalArgumentException when the device is not paired. */
    void disableRealTimeData(String macAddress, Set<RealTimeDataType> types);
}
