package com.garmin.device.discovery;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Parcelable;

/**
 * A device found while scanning. {@link #FACTORY} makes one from a BLE scan result.
 */
public abstract class DiscoveredDevice implements Parcelable {

    /** Bluetooth SIG company identifier whose manufacturer data carries the product number. */
    public static final int MANUFACTURER_ID = 0x0087;

    public static final Factory FACTORY = new Factory();

    public abstract String macAddress();

    public static class Factory {
        /**
         * @return a {@link BleDiscoveredDevice} when the advertisement carries manufacturer data
         * of {@link #MANUFACTURER_ID} (product number as little-endian u16 in its first two
         * bytes), else null
         */
        public DiscoveredDevice create(ScanResult result) {
            ScanRecord record = result.getScanRecord();
            byte[] data = record == null ? null : record.getManufacturerSpecificData(MANUFACTURER_ID);
            if (data == null || data.length < 2) {
                return null;
            }
            int productNumber = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
            return new BleDiscoveredDevice(result.getDevice().getAddress(), record.getDeviceName(),
                    productNumber, result.getRssi());
        }
    }
}
