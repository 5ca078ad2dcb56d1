package com.garmin.health;

import com.garmin.health.bluetooth.FailureCode;

/**
 * Told when paired devices connect and disconnect.
 */
public interface DeviceConnectionStateListener {

    void onDeviceConnected(Device device);

    void onDeviceDisconnected(Device device);

    void onDeviceConnectionFailed(Device device, FailureCode failureCode);

    /** The service the devices were reached through went away. */
    void onServiceDisconnected();
}
