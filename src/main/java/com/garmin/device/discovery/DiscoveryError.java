package com.garmin.device.discovery;

import android.bluetooth.le.ScanCallback;

/**
 * Why a scan stopped. The codes of the scan failures are Android's ScanCallback codes.
 */
public enum DiscoveryError {
    BLUETOOTH_UNAVAILABLE(-1),
    SCAN_FAILED_ALREADY_STARTED(ScanCallback.SCAN_FAILED_ALREADY_STARTED),
    SCAN_FAILED_APPLICATION_REGISTRATION_FAILED(ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED),
    SCAN_FAILED_INTERNAL_ERROR(ScanCallback.SCAN_FAILED_INTERNAL_ERROR),
    SCAN_FAILED_FEATURE_UNSUPPORTED(ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED),
    SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES(ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES),
    SCAN_FAILED_SCANNING_TOO_FREQUENTLY(ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY);

    private final int errorCode;

    DiscoveryError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int errorCode() {
        return errorCode;
    }

    /** The error for an Android scan failure code; an unknown code counts as an internal error. */
    public static DiscoveryError forScanFailure(int errorCode) {
        for (DiscoveryError error : values()) {
            if (error.errorCode == errorCode) {
                return error;
            }
        }
        return SCAN_FAILED_INTERNAL_ERROR;
    }
}
