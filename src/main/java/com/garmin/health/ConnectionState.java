package com.garmin.health;

/**
 * Connection state of a paired device.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
