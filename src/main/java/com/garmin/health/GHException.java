package com.garmin.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error handed across processes: the class name and message of the original throwable.
 */
public class GHException extends Exception implements Parcelable {

    private final String type;

    public GHException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.type = cause.getClass().getName();
    }

    protected GHException(String type, String message) {
        super(message);
        this.type = type;
    }

    /** Class name of the original throwable. */
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "GHException[" + type + "]: " + getMessage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(getMessage());
    }

    public static final Creator<GHException> CREATOR = new Creator<GHException>() {
        @Override
        public GHException createFromParcel(Parcel in) {
            return new GHException(in.readString(), in.readString());
        }

        @Override
        public GHException[] newArray(int size) {
            return new GHException[size];
        }
    };
}
