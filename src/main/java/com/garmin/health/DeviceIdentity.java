package com.garmin.health;

import com.garmin.device.pairing.devices.DeviceInfoDTO;

/**
 * Who a device is: the values a pairing or connection identifies it by.
 */
public final class DeviceIdentity {
    private DeviceIdentity() {
    }

    /**
     * Something that can tell a device's identity.
     */
    public interface Provider {
        long getDeviceId();

        String getProductNumber();

        String getMacAddress();

        DeviceInfoDTO getDeviceInfo();

        byte[] getAuthToken();
    }
}
