package com.garmin.device.pairing.devices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device found by a BLE scan, as pairing sees it.
 */
public class BleScannedDevice implements Parcelable {
    public final String macAddress;
    public final String name;
    /** The name of the device's {@link com.garmin.device.pairing.DeviceType}. */
    public final String typeName;
    /** The unit id the advertisement carries, or 0 when it carries none. */
    public final long deviceId;

    public BleScannedDevice(String macAddress, String name, String typeName, long deviceId) {
        this.macAddress = macAddress;
        this.name = name;
        this.typeName = typeName;
        this.deviceId = deviceId;
    }

    protected BleScannedDevice(Parcel in) {
        macAddress = in.readString();
        name = in.readString();
        typeName = in.readString();
        deviceId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macAddress);
        dest.writeString(name);
        dest.writeString(typeName);
        dest.writeLong(deviceId);
    }

    public static final Creator<BleScannedDevice> CREATOR = new Creator<BleScannedDevice>() {
        @Override
        public BleScannedDevice createFromParcel(Parcel in) {
            return new BleScannedDevice(in);
        }

        @Override
        public BleScannedDevice[] newArray(int size) {
            return new BleScannedDevice[size];
        }
    };
}
