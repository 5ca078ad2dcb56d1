/*
 * An exception that carries a FailureCode with its message and can cross processes as a
 * Parcelable. The code travels as its enum name and is rebuilt with valueOf.
 */
package com.garmin.health.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairing failed for the given reason.
 */
public class PairingFailedException extends Exception implements Parcelable {

    private final FailureCode failureCode;

    public PairingFailedException(FailureCode failureCode, String message) {
        super(message);
        this.failureCode = failureCode;
    }

    public FailureCode getFailureCode() {
        return failureCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The code and the message are written in the order createFromParcel reads them. The cause
        // and the stack trace are not written, so they are lost on the receiving side.
        dest.writeString(failureCode.name());
        dest.writeString(getMessage());
    }

    public static final Creator<PairingFailedException> CREATOR = new Creator<PairingFailedException>() {
        @Override
        public PairingFailedException createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the first readString gives the code
            // name. valueOf throws if the receiving side has no constant by that name.
            return new PairingFailedException(FailureCode.valueOf(in.readString()), in.readString());
        }

        @Override
        public PairingFailedException[] newArray(int size) {
            return new PairingFailedException[size];
        }
    };
}
