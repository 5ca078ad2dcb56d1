package com.garmin.health;

/**
 * Typed view of message 219. That number must agree between the static definition and the
 * no-argument constructor. Accessors repeat each field number as a literal, so renumbering a field
 * means changing its constant, its definition and both accessors.
 */
public class CameraStatusMessage extends FitMessage {

  public static final int TIMESTAMP = 253;
  public static final int CASE_STATUS = 0;
  public static final int LENS_STATUS = 1;
  public static final int TIMESTAMP_MS = 2;
  public static final int CHECKSUM = 252;
  public static final int PAD = 251;

  // $FF-OFF$
  protected static final FitMessage CAMERA_STATUS = new FitMessage("camera_status", 219);

  static {
        CAMERA_STATUS.addField(new FieldDefinition("timestamp", 253, 134, 1.0, 0.0, "s", false, FitTypes.BaseType.DATE_TIME));
        CAMERA_STATUS.addField(new FieldDefinition("case_status", 0, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CASE_STATUS));
        CAMERA_STATUS.addField(new FieldDefinition("lens_status", 1, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        // timestamp_ms is a UINT16, so it is read and written as Integer. A signed Java short
        // stops at 32767, while the field goes up to 65535.
        CAMERA_STATUS.addField(new FieldDefinition("timestamp_ms", 2, 132, 1.0, 0.0, "ms", false, FitTypes.BaseType.UINT16));
        CAMERA_STATUS.addField(new FieldDefinition("checksum", 252, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
        CAMERA_STATUS.addField(new FieldDefinition("pad", 251, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
  }
  // $FF-ON$

  public CameraStatusMessage() {
        super(MesgNum.createMesg(219));
  }

  public CameraStatusMessage(FitMessage mesg) {
        super(mesg);
  }

  public void setTimestamp(DateTime dateTime) {
        // A null dateTime throws NullPointerException here. Only its numeric timestamp is stored.
        setFieldValue(253, 0, dateTime.getTimestamp(), 65535);
  }

  public void setCaseStatus(Short value) {
        setFieldValue(0, 0, value, 65535);
  }

  public void setChecksum(Short value) {
        setFieldValue(252, 0, value, 65535);
  }

  public void setLensStatus(Short value) {
        setFieldValue(1, 0, value, 65535);
  }

  public DateTime getTimestamp() {
        return timestampToDateTime(getFieldLongValue(253, 0, 65535));
  }

  public Short getCaseStatus() {
        return getFieldShortValue(0, 0, 65535);
  }

  public Short getChecksum() {
        return getFieldShortValue(252, 0, 65535);
  }

  public Short getLensStatus() {
        return getFieldShortValue(1, 0, 65535);
  }

  public Byte getPad() {
        return getFieldByteValue(251, 0, 65535);
  }

  public Integer getTimestampMs() {
        return getFieldIntegerValue(2, 0, 65535);
  }

  public void setTimestampMs(Integer value) {
        setFieldValue(2, 0, value, 65535);
  }

  public void setPad(Byte value) {
        setFieldValue(251, 0, value, 65535);
  }
}
