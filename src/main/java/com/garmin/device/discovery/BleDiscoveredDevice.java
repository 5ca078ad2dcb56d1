/*
 * Holds one BLE scan hit as immutable values and carries it between components as a Parcelable.
 * writeToParcel and CREATOR must agree field by field.
 */
package com.garmin.device.discovery;

import android.os.Parcel;

/**
 * A device found over BLE: its address, advertised name, product number and signal strength.
 */
public class BleDiscoveredDevice extends DiscoveredDevice {

    private final String macAddress;
    private final String name;
    private final int productNumber;
    private final int rssi;

    public BleDiscoveredDevice(String macAddress, String name, int productNumber, int rssi) {
        this.macAddress = macAddress;
        this.name = name;
        this.productNumber = productNumber;
        this.rssi = rssi;
    }

    @Override
    public String macAddress() {
        return macAddress;
    }

    public String name() {
        return name;
    }

    public int productNumber() {
        return productNumber;
    }

    public int rssi() {
        return rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the parcel format: address, name, product number, then RSSI.
        // createFromParcel reads in exactly this order, so reordering either side alone scrambles
        // the values.
        dest.writeString(macAddress);
        dest.writeString(name);
        dest.writeInt(productNumber);
        dest.writeInt(rssi);
    }

    public static final Creator<BleDiscoveredDevice> CREATOR = new Creator<BleDiscoveredDevice>() {
        @Override
        public BleDiscoveredDevice createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the order
            // writeToParcel wrote them.
            return new BleDiscoveredDevice(in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public BleDiscoveredDevice[] newArray(int size) {
            return new BleDiscoveredDevice[size];
        }
    };
}
