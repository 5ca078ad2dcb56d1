package com.garmin.health;

/**
 * The connection a sync runs over, known by the device address.
 */
public interface DeviceConnection {
    String address();
}
