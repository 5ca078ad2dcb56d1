package com.garmin.device.realtime.listeners;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeResult;

/**
 * Receives real-time readings of the types it was registered for.
 */
public interface RealTimeDataListener {
    void onDataUpdate(String macAddress, RealTimeDataType type, RealTimeResult result);
}
