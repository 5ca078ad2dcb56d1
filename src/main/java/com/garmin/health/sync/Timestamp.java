package com.garmin.health.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.internal.util.GarminTime;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

/**
 * Begin and end of a synced period, always stored in Unix seconds. The Gson names fix the JSON
 * keys.
 */
public class Timestamp implements Parcelable {

  /**
   * Unix timestamp in seconds of the beginning of the period of the synced object.
   */
  @SerializedName("begin_timestamp")
  private long beginTimestamp;
  /**
   * Unix timestamp in seconds of the end of the period of the synced object.
   */
  @SerializedName("end_timestamp")
  private long endTimestamp;

  // Arguments are in Garmin time and are stored converted to Unix seconds.
  public Timestamp(long beginTimestampSeconds, long endTimestampSeconds) {
    // Rounds end up to the next whole minute, for example 90 becomes 120. Begin is rounded up only
    // when end is not after begin, so begin 90 with end 90 gives 120 and 120.
    long interval = 60;

    if (endTimestampSeconds <= beginTimestampSeconds) {
      // Round start time up to a minute when end is not after start
      if (beginTimestampSeconds % interval != 0) {
        beginTimestampSeconds = beginTimestampSeconds + (interval - (beginTimestampSeconds
            % interval));
      }
    }

    if (endTimestampSeconds % interval != 0) {
      endTimestampSeconds = endTimestampSeconds + (interval - (endTimestampSeconds % interval));
    }

    // Conversion happens after rounding, so the rounding is applied to Garmin-time values.
    this.beginTimestamp = GarminTime.toUnixTime(beginTimestampSeconds, TimeUnit.SECONDS, TimeUnit.SECONDS);
    this.endTimestamp = GarminTime.toUnixTime(endTimestampSeconds, TimeUnit.SECONDS, TimeUnit.SECONDS);
  }

  /**
   * Fields are read in the same order that writeToParcel writes them: begin, then end.
   */
  protected Timestamp(Parcel in) {
    this.beginTimestamp = in.readLong();
    this.endTimestamp = in.readLong();
  }

  /**
   * Both bounds stay 0, so the duration is 0 and includesTimestamp is false for every input.
   */
  public Timestamp() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Timestamp> CREATOR = new Creator<Timestamp>() {
    @Override
    public Timestamp createFromParcel(Parcel in) {
      return new Timestamp(in);
    }

    @Override
    public Timestamp[] newArray(int size) {
      return new Timestamp[size];
    }
  };

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Timestamp that = (Timestamp) o;
    if (beginTimestamp != that.beginTimestamp) {
      return false;
    }
    return endTimestamp == that.endTimestamp;
  }

  /**
   * Converts the stored Unix seconds back to Garmin time.
   */
  public long getBeginTimestampGarmin() {
    return GarminTime.toGarminTime(beginTimestamp, TimeUnit.SECONDS, TimeUnit.SECONDS);
  }
  /**
   * The Unix timestamp seconds represents the start time of the data. Defaults to Unix Time.
   * @return The Unix timestamp seconds represents the start time of the data.
   */
  public long getBeginTimestampSeconds() {
    return beginTimestamp;
  }
  /**
   * @return The difference in seconds between beginTimestamp and endTimeStamp, defaults to 0.
   */
  public long getDuration() {
    return endTimestamp - beginTimestamp;
  }

  public long getEndTimestampGarmin() {
    return GarminTime.toGarminTime(endTimestamp, TimeUnit.SECONDS, TimeUnit.SECONDS);
  }
  /**
   * The Unix timestamp second represents the end time of the data. Defaults to Unix Time.
   * @return The Unix timestamp second represents the end time of the data.
   */
  public long getEndTimestampSeconds() {
    return endTimestamp;
  }

  @Override
  public int hashCode() {
    int result = (int) (beginTimestamp ^ (beginTimestamp >>> 32));
    result = 31 * result + (int) (endTimestamp ^ (endTimestamp >>> 32));
    return result;
  }
  /**
   * @param timestampSeconds The seconds timestamp input to check if it's between beginTimestamp
   *                         and endTimestamp (exclusive of end timestamp).
   * @return Returns boolean if timestampSeconds is between begin and endTimestamp exclusive of
   * endTimestamp.
   */
  public boolean includesTimestamp(long timestampSeconds) {
    // The range is half-open. When end is not after begin, it contains nothing.
    return timestampSeconds >= beginTimestamp && timestampSeconds < endTimestamp;
  }

  /**
   * @param timestampSecondsGarmin The Garmin time seconds timestamp input to check if it's
   *                               between beginTimestamp and endTimestamp.
   *
   * @return Returns boolean if timestampSeconds is between begin and endTimestamp exclusive of
   * endTimestamp.
   */
  public boolean includesTimestampGarmin(long timestampSecondsGarmin) {
    return includesTimestamp(GarminTime.toUnixTime(timestampSecondsGarmin, TimeUnit.SECONDS, TimeUnit.SECONDS));
  }
  /**
   * @param beginTimestampSeconds The new begin timestamp in Unix seconds.
   */
  public void setBeginTimestamp(long beginTimestampSeconds) {
    this.beginTimestamp = beginTimestampSeconds;
  }

  /**
   * @param endTimestampSeconds The new end timestamp in Unix seconds.
   */
  public void setEndTimestamp(long endTimestampSeconds) {
    this.endTimestamp = endTimestampSeconds;
  }

  @Override
  public String toString() {
    return "\nTimestamp {" + "mBeginTimestampUnixSeconds=" + beginTimestamp
        + ", mEndTimestampUnixSeconds=" + endTimestamp + "}\n";
  }

  /**
   * The write order must match the Parcel constructor's read order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.beginTimestamp);
    dest.writeLong(this.endTimestamp);
  }
}
