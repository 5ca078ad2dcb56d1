package com.garmin.device.pairing.devices;

/**
 * A stored record of a known device. Its device id is the device's unit id.
 */
public class DeviceRecord {
    private final String name;
    private final String productNumber;
    private long deviceId;

    public DeviceRecord(String name, long deviceId, String productNumber) {
        this.name = name;
        this.deviceId = deviceId;
        this.productNumber = productNumber;
    }

    public String getName() {
        return name;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setUnitId(long unitId) {
        this.deviceId = unitId;
    }

    public String getProductNumber() {
        return productNumber;
    }
}
