/*
 * Carries one flag, whether the handshake authenticates the device, between processes as a
 * Parcelable. The flag travels as a single byte, 1 or 0, and any non-zero byte reads back as true.
 */
package com.garmin.device.pairing.setup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the handshake with a device is run.
 */
public class HandshakeOptions implements Parcelable {
    /** Whether the handshake authenticates the device (passkey and keys exchanged). */
    public final boolean authenticate;

    public HandshakeOptions(boolean authenticate) {
        this.authenticate = authenticate;
    }

    protected HandshakeOptions(Parcel in) {
        // Reads the one byte writeToParcel writes, so the two must stay in step.
        authenticate = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (authenticate ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode depend only on the flag, so two instances with the same setting
        // count as equal keys.
        return o instanceof HandshakeOptions && ((HandshakeOptions) o).authenticate == authenticate;
    }

    @Override
    public int hashCode() {
        return authenticate ? 1 : 0;
    }

    public static final Creator<HandshakeOptions> CREATOR = new Creator<HandshakeOptions>() {
        @Override
        public HandshakeOptions createFromParcel(Parcel in) {
            return new HandshakeOptions(in);
        }

        @Override
        public HandshakeOptions[] newArray(int size) {
            return new HandshakeOptions[size];
        }
    };
}
