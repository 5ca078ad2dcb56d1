/*
 * Carries the unit id and product number a device reported during pairing as immutable values, and
 * passes them between components as a Parcelable. The constructor that reads from a Parcel and
 * writeToParcel must keep the same field order.
 */
package com.garmin.device.pairing.devices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a device told about itself during pairing.
 */
public class DeviceInfoDTO implements Parcelable {
    private final long unitId;
    private final int productNumber;

    public DeviceInfoDTO(long unitId, int productNumber) {
        this.unitId = unitId;
        this.productNumber = productNumber;
    }

    /**
     * Reads in the same order writeToParcel writes: the long unit id, then the int product number.
     * Changing one side alone breaks unparceling.
     */
    protected DeviceInfoDTO(Parcel in) {
        unitId = in.readLong();
        productNumber = in.readInt();
    }

    public long getUnitId() {
        return unitId;
    }

    public int getProductNumber() {
        return productNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(unitId);
        dest.writeInt(productNumber);
    }

    public static final Creator<DeviceInfoDTO> CREATOR = new Creator<DeviceInfoDTO>() {
        @Override
        public DeviceInfoDTO createFromParcel(Parcel in) {
            return new DeviceInfoDTO(in);
        }

        @Override
        public DeviceInfoDTO[] newArray(int size) {
            return new DeviceInfoDTO[size];
        }
    };
}
