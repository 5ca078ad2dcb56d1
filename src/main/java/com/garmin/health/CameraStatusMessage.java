/*
 * Wraps the generic FitMessage field store with typed accessors for a camera status record. The
 * static block runs once at class load, before any constructor, and registers six field
 * definitions on the shared CAMERA_STATUS prototype. Each getter and setter then reads or writes
 * one of those fields by its number constant at array index 0. The no-argument constructor starts
 * a fresh record, and the other wraps an existing FitMessage.
 */
package com.garmin.health;

/**
 * Typed view of message 219. That number must agree between the static definition and the
 * no-argument constructor.
 */
public class CameraStatusMessage extends FitMessage {

  /**
   * These are field numbers, not positions: timestamp is 253 while the status fields count up from
   * 0.
   */
  public static final int TIMESTAMP = 253;
  public static final int CASE_STATUS = 0;
  public static final int LENS_STATUS = 1;
  public static final int TIMESTAMP_MS = 2;
  public static final int CHECKSUM = 252;
  public static final int PAD = 251;

  // $FF-OFF$
  protected static final FitMessage CAMERA_STATUS = new FitMessage("camera_status", 219);

  static {
        CAMERA_STATUS.addField(new FieldDefinition("timestamp", TIMESTAMP, 134, 1.0, 0.0, "s", false, FitTypes.BaseType.DATE_TIME));
        CAMERA_STATUS.addField(new FieldDefinition("case_status", CASE_STATUS, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CASE_STATUS));
        CAMERA_STATUS.addField(new FieldDefinition("lens_status", LENS_STATUS, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        // timestamp_ms is a separate millisecond field; nothing in this class combines it with the
        // whole-second timestamp.
        CAMERA_STATUS.addField(new FieldDefinition("timestamp_ms", TIMESTAMP_MS, 132, 1.0, 0.0, "ms", false, FitTypes.BaseType.UINT16));
        CAMERA_STATUS.addField(new FieldDefinition("checksum", CHECKSUM, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
        CAMERA_STATUS.addField(new FieldDefinition("pad", PAD, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
  }
  // $FF-ON$

  public CameraStatusMessage() {
        super(MesgNum.createMesg(219));
  }

  public CameraStatusMessage(FitMessage mesg) {
        super(mesg);
  }

  public void setTimestamp(DateTime dateTime) {
        // dateTime.getTimestamp() is evaluated before setFieldValue, so a null DateTime throws
        // NullPointerException and the record is left unchanged.
        setFieldValue(TIMESTAMP, 0, dateTime.getTimestamp(), 65535);
  }

  public void setCaseStatus(Short value) {
        setFieldValue(CASE_STATUS, 0, value, 65535);
  }

  public void setChecksum(Short value) {
        setFieldValue(CHECKSUM, 0, value, 65535);
  }

  public void setLensStatus(Short value) {
        setFieldValue(LENS_STATUS, 0, value, 65535);
  }

  public DateTime getTimestamp() {
        // Reads the raw timestamp as a Long and turns it back into a DateTime through
        // timestampToDateTime, the reverse of setTimestamp.
        return timestampToDateTime(getFieldLongValue(TIMESTAMP, 0, 65535));
  }

  public Short getCaseStatus() {
        return getFieldShortValue(CASE_STATUS, 0, 65535);
  }

  public Short getChecksum() {
        return getFieldShortValue(CHECKSUM, 0, 65535);
  }

  public Short getLensStatus() {
        return getFieldShortValue(LENS_STATUS, 0, 65535);
  }

  public Byte getPad() {
        return getFieldByteValue(PAD, 0, 65535);
  }

  public Integer getTimestampMs() {
        return getFieldIntegerValue(TIMESTAMP_MS, 0, 65535);
  }

  public void setTimestampMs(Integer value) {
        setFieldValue(TIMESTAMP_MS, 0, value, 65535);
  }

  public void setPad(Byte value) {
        setFieldValue(PAD, 0, value, 65535);
  }
}
