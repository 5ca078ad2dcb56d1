package com.garmin.device.discovery;

/**
 * Receives what a scan finds.
 */
public interface DiscoveryListener {

    /** Hands BLE devices on to {@link #onBleDeviceDiscovered}. */
    default void onDeviceDiscovered(DiscoveredDevice device) {
        if (device instanceof BleDiscoveredDevice) {
            onBleDeviceDiscovered((BleDiscoveredDevice) device);
        }
    }

    void onBleDeviceDiscovered(BleDiscoveredDevice device);

    void onError(DiscoveryError error);

    /** True stops the scan at its next result. */
    boolean isCancelled();
}
