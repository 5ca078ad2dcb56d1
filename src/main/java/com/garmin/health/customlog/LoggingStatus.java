/*
 * Reports the logging state of a data source as a State code, with an optional source, interval
 * and exception. Gson maps the fields by their SerializedName keys. Two statuses are equal when
 * source, state and interval match and both have an exception or neither does. Parceling writes
 * the source, then the state, then an optional interval, and the Parcel constructor reads them
 * back in that same order.
 */
package com.garmin.health.customlog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class LoggingStatus implements Parcelable {

    /**
     * Like DataSource, each state is parceled as its name and rebuilt with valueOf.
     */
    public enum State implements Parcelable {

        LOGGING_ON,
        LOGGING_OFF,
        LOGGING_TYPE_UNAVAILABLE,
        ERROR_DEVICE_UNKNOWN,
        ERROR_DEVICE_DISCONNECTED,
        ERROR_BAD_PARAMETERS,
        ERROR_LOGGING_NOT_READY_RESETTING,
        BUSY_SETUP,
        BUSY_SYNCING,
        ERROR_UNKNOWN,
        ERROR_UNKNOWN_WITH_EXCEPTION,
        ERROR_UNKNOWN_NULL_RESPONSE,
        ERROR_SERVICE_DISCONNECTED,
        ERROR_TIMEOUT;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name());
        }

        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
            @Override
            public State createFromParcel(Parcel source) {
                return State.valueOf(source.readString());
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }

    @SerializedName("source")
    private DataSource source;

    @SerializedName("state")
    private final State state;

    @SerializedName("interval")
    private Integer interval;

    @SerializedName("exception")
    private Throwable exception;

    /**
     * Source, interval and exception stay null, so getSource can return null.
     */
    public LoggingStatus(State state) {
        this.state = state;
    }

    public LoggingStatus(DataSource source, State state) {
        this.source = source;
        this.state = state;
        this.interval = null;
        this.exception = null;
    }

    /**
     * The int is boxed, so getInterval returns non-null only for statuses built by this
     * constructor or read from a parcel that carried an interval.
     */
    public LoggingStatus(DataSource source, State state, int interval) {
        this(source, state);
        this.interval = interval;
    }

    /**
     * The state is always ERROR_UNKNOWN_WITH_EXCEPTION when a Throwable is given.
     */
    public LoggingStatus(DataSource source, Throwable exception) {
        this(source, LoggingStatus.State.ERROR_UNKNOWN_WITH_EXCEPTION);
        this.interval = null;
        this.exception = exception;
    }

    public Throwable getException() {
        return this.exception;
    }

    public Integer getInterval() {
        return interval;
    }

    public DataSource getSource() {
        return source;
    }

    public State getState() {
        return state;
    }

    @Override
    public int hashCode() {
        // Hashes whether an exception is present rather than the exception itself, so the hash
        // agrees with equals. Two statuses holding different exceptions are equal and hash alike.
        return Objects.hash(source, state, interval, exception == null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoggingStatus that = (LoggingStatus) o;

        // Source and state are enums, so == compares them. Objects.equals treats two null
        // intervals as equal.
        return source == that.source
                && state == that.state
                && Objects.equals(interval, that.interval)
                && (this.exception != null && that.exception != null
                    || this.exception == null && that.exception == null
        );
    }

    @Override
    public String toString() {
        return "LoggingStatus{" +
                "mSource=" + source +
                ", mState=" + state +
                ", mInterval=" + interval +
                ", mException=" + exception +
                '}';
    }

    protected LoggingStatus(Parcel in) {
        this.source = in.readParcelable(DataSource.class.getClassLoader());
        this.state = in.readParcelable(State.class.getClassLoader());
        // Mirrors the presence byte written by writeToParcel. Any nonzero byte means an int
        // follows.
        if (in.readByte() == 0) {
            interval = null;
        } else {
            interval = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.state, flags);
        // A leading byte marks whether the interval is present: 0 means null, and 1 means an int
        // follows. This keeps null apart from any int value.
        if (interval == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(interval);
        }
    }

    public static final Parcelable.Creator<LoggingStatus> CREATOR = new Parcelable.Creator<LoggingStatus>() {
        @Override
        public LoggingStatus createFromParcel(Parcel source) {
            return new LoggingStatus(source);
        }

        @Override
        public LoggingStatus[] newArray(int size) {
            return new LoggingStatus[size];
        }
    };
}
