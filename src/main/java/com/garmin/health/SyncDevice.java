package com.garmin.health;

/**
 * A paired device whose logged data can be synced.
 */
public interface SyncDevice extends LoggingDevice, DeviceConnection {
}
