/*
 * Holds what a BLE scan reported about a device (address, name, product number, resolved model and
 * an optional record id) and passes it between processes as a Parcelable. A device built from
 * discovery gets its model looked up through DeviceModelRegistry from the product number and name,
 * and no record id. writeToParcel and CREATOR must keep the same field order; the model travels as
 * its enum name and the record id as a nullable value.
 */
package com.garmin.health;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.device.discovery.BleDiscoveredDevice;

/**
 * A scanned BLE device, ready to be paired.
 */
public class ScannedBleDevice implements ScannedDevice, Parcelable {

    private final String address;
    private final String friendlyName;
    private final String productNumber;
    private final DeviceModel deviceModel;
    /** Id of the companion app's record this came from, or null. */
    private final Long recordId;

    public ScannedBleDevice(String address, String friendlyName, String productNumber, DeviceModel deviceModel, Long recordId) {
        this.address = address;
        this.friendlyName = friendlyName;
        this.productNumber = productNumber;
        this.deviceModel = deviceModel;
        this.recordId = recordId;
    }

    public ScannedBleDevice(BleDiscoveredDevice device) {
        // String.valueOf turns the product number into text once for the stored field and once for
        // the registry lookup, so both see the same string.
        this(device.macAddress(), device.name(), String.valueOf(device.productNumber()),
                DeviceModelRegistry.getInstance().findModel(String.valueOf(device.productNumber()), device.name()), null);
    }

    @Override
    public String address() {
        return address;
    }

    @Override
    public String friendlyName() {
        return friendlyName;
    }

    @Override
    public String productNumber() {
        return productNumber;
    }

    @Override
    public DeviceModel deviceModel() {
        return deviceModel;
    }

    public Long recordId() {
        return recordId;
    }

    @Override
    public String toString() {
        return "ScannedBleDevice{" + address + ", " + friendlyName + ", " + deviceModel + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(friendlyName);
        dest.writeString(productNumber);
        // The model is written as its enum constant name and rebuilt with DeviceModel.valueOf when
        // read; a name the reading side's DeviceModel lacks makes valueOf throw.
        dest.writeString(deviceModel == null ? null : deviceModel.name());
        // writeValue also carries a null Long, which writeLong could not.
        dest.writeValue(recordId);
    }

    public static final Creator<ScannedBleDevice> CREATOR = new Creator<ScannedBleDevice>() {
        @Override
        public ScannedBleDevice createFromParcel(Parcel in) {
            String address = in.readString();
            String name = in.readString();
            String productNumber = in.readString();
            String model = in.readString();
            // readValue mirrors the writeValue above, so a null record id comes back as null.
            Long recordId = (Long) in.readValue(Long.class.getClassLoader());
            return new ScannedBleDevice(address, name, productNumber, model == null ? null : DeviceModel.valueOf(model), recordId);
        }

        @Override
        public ScannedBleDevice[] newArray(int size) {
            return new ScannedBleDevice[size];
        }
    };
}
