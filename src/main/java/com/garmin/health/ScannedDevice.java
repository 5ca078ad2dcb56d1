package com.garmin.health;

/**
 * A device a scan reported: found over BLE, by probing or in the companion app's records.
 */
public interface ScannedDevice {

    String address();

    String friendlyName();

    /** The product number as reported, or null. */
    String productNumber();

    /** The model the product number or name resolved to, or null when unknown. */
    DeviceModel deviceModel();
}
