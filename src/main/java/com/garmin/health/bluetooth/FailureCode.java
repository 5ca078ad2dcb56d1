package com.garmin.health.bluetooth;

/**
 * Why pairing or a connection failed.
 */
public enum FailureCode {
    CONNECTION_FAILED,
    AUTHENTICATION_FAILED,
    AUTHENTICATION_TIMEOUT,
    DEVICE_NOT_SUPPORTED,
    CANCELLED
}
