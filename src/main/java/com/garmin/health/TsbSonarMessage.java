/*
 * Typed accessors for a record with message number 364 that holds sonar data. It carries packet,
 * ANT channel and slot identifiers, signal strength, diver and TSB positions and headings, depth,
 * pressure, distances, battery levels and a text payload. The static block registers twenty-five
 * definitions on TSB_SONAR_MESSAGE_EVENT once at class load. Every accessor works at index 0, so
 * this class treats no field as an array. Fields with a factor of 100.0 are exchanged as Float,
 * and enum-typed fields travel as Short codes converted through fromCode.
 */
package com.garmin.health;

public class TsbSonarMessage extends FitMessage {

  /**
   * These constants are field numbers; they are declared out of numeric order, with 19 to 21
   * first. The static block registers timestamp first and then 0 through 21 in ascending order.
   */
  public static final int TSB_BATTERY = 19;
  public static final int RETRANSMIT_COUNT = 20;
  public static final int MESSAGE_TEXT = 21;
  public static final int CHECKSUM = 252;
  public static final int PAD = 251;
  public static final int TIMESTAMP = 253;
  public static final int SONAR_PACKET_ID = 0;
  public static final int ANT_ID = 1;
  public static final int SLOT_NUM = 2;
  public static final int RSSI = 3;
  public static final int TOTAL_DISTANCE = 4;
  public static final int PRESSURE = 5;
  public static final int DEPTH = 6;
  public static final int BATTERY = 7;
  public static final int DEST_ID = 8;
  public static final int MESSAGE_ID = 9;
  public static final int MESSAGE_DATA = 10;
  public static final int DIVER_LATITUDE = 11;
  public static final int DIVER_LONGITUDE = 12;
  public static final int TSB_LATITUDE = 13;
  public static final int TSB_LONGITUDE = 14;
  public static final int DIVER_HEADING_GENERAL = 15;
  public static final int DIVER_HEADING_ANGLE = 16;
  public static final int TSB_HEADING_ANGLE = 17;
  public static final int HORIZONTAL_DISTANCE = 18;

  // $FF-OFF$
  protected static final FitMessage TSB_SONAR_MESSAGE_EVENT = new FitMessage("tsb_sonar_message_event", 364);

  static {
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("timestamp", TIMESTAMP, 134, 1.0, 0.0, "", false, FitTypes.BaseType.DATE_TIME));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("sonar_packet_id", SONAR_PACKET_ID, 0, 1.0, 0.0, "", false, FitTypes.BaseType.SONAR_PACKET_ID));
        // ant_id has base type ANT_CHANNEL_ID and is exchanged as a Long, as is the UINT32 rssi.
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("ant_id", ANT_ID, 140, 1.0, 0.0, "", false, FitTypes.BaseType.ANT_CHANNEL_ID));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("slot_num", SLOT_NUM, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("rssi", RSSI, 134, 1.0, 0.0, "", false, FitTypes.BaseType.UINT32));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("total_distance", TOTAL_DISTANCE, 132, 1.0, 0.0, "m", false, FitTypes.BaseType.UINT16));
        // FIT scaling divides the stored integer by the factor, so a pressure of 2.5 bar is
        // carried as 250. A UINT16 therefore tops out at 655.35 bar.
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("pressure", PRESSURE, 132, 100.0, 0.0, "bar", false, FitTypes.BaseType.UINT16));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("depth", DEPTH, 132, 1.0, 0.0, "m", false, FitTypes.BaseType.UINT16));
        // battery is a UINT8 read as Short, while tsb_battery below is a UINT16 read as Integer,
        // although both are in percent.
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("battery", BATTERY, 2, 1.0, 0.0, "%", false, FitTypes.BaseType.UINT8));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("dest_id", DEST_ID, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("message_id", MESSAGE_ID, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("message_data", MESSAGE_DATA, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        // Positions are raw semicircles in a SINT32, where degrees = semicircles × 180 / 2^31. For
        // example, 2^30 semicircles is 90 degrees. The accessors pass the raw Integer through
        // unconverted.
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("diver_latitude", DIVER_LATITUDE, 133, 1.0, 0.0, "semicircles", false, FitTypes.BaseType.SINT32));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("diver_longitude", DIVER_LONGITUDE, 133, 1.0, 0.0, "semicircles", false, FitTypes.BaseType.SINT32));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("tsb_latitude", TSB_LATITUDE, 133, 1.0, 0.0, "semicircles", false, FitTypes.BaseType.SINT32));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("tsb_longitude", TSB_LONGITUDE, 133, 1.0, 0.0, "semicircles", false, FitTypes.BaseType.SINT32));
        // The general heading is an enum code, kept separate from the scaled angle fields that
        // follow.
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("diver_heading_general", DIVER_HEADING_GENERAL, 0, 1.0, 0.0, "", false, FitTypes.BaseType.SONAR_HEADING));
        // With a factor of 100.0, a heading of 123.45 degrees is stored as 12345; the UINT16 range
        // limits this to 655.35 degrees. tsb_heading_angle uses the same scaling.
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("diver_heading_angle", DIVER_HEADING_ANGLE, 132, 100.0, 0.0, "degrees", false, FitTypes.BaseType.UINT16));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("tsb_heading_angle", TSB_HEADING_ANGLE, 132, 100.0, 0.0, "degrees", false, FitTypes.BaseType.UINT16));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("horizontal_distance", HORIZONTAL_DISTANCE, 132, 1.0, 0.0, "m", false, FitTypes.BaseType.UINT16));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("tsb_battery", TSB_BATTERY, 132, 1.0, 0.0, "%", false, FitTypes.BaseType.UINT16));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("retransmit_count", RETRANSMIT_COUNT, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("message_text", MESSAGE_TEXT, 7, 1.0, 0.0, "", false, FitTypes.BaseType.STRING));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("checksum", CHECKSUM, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("pad", PAD, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
  }
  // $FF-ON$

  public TsbSonarMessage() {
        super(MesgNum.createMesg(364));
  }

  public TsbSonarMessage(FitMessage mesg) {
        super(mesg);
  }

  public void setTimestamp(DateTime dateTime) {
        // getTimestamp() is called on the argument before storing, so a null DateTime throws
        // NullPointerException.
        setFieldValue(TIMESTAMP, 0, dateTime.getTimestamp(), 65535);
  }

  public void setSonarPacketId(SonarPacketId value) {
        // value.code is read before the call, so a null SonarPacketId throws NullPointerException;
        // setDiverHeadingGeneral behaves the same.
        setFieldValue(SONAR_PACKET_ID, 0, Short.valueOf(value.code), 65535);
  }

  public void setAntId(Long value) {
        setFieldValue(ANT_ID, 0, value, 65535);
  }

  public void setSlotNum(Short value) {
        setFieldValue(SLOT_NUM, 0, value, 65535);
  }

  public void setRssi(Long value) {
        setFieldValue(RSSI, 0, value, 65535);
  }

  public void setTotalDistance(Integer value) {
        setFieldValue(TOTAL_DISTANCE, 0, value, 65535);
  }

  public void setPressure(Float value) {
        // Takes a Float to match the 100.0 factor; the integer-valued fields around it take
        // Integer or Short instead.
        setFieldValue(PRESSURE, 0, value, 65535);
  }

  public void setDepth(Integer value) {
        setFieldValue(DEPTH, 0, value, 65535);
  }

  public void setBattery(Short value) {
        setFieldValue(BATTERY, 0, value, 65535);
  }

  public void setDestId(Short value) {
        setFieldValue(DEST_ID, 0, value, 65535);
  }

  public void setMessageId(Short value) {
        setFieldValue(MESSAGE_ID, 0, value, 65535);
  }

  public void setMessageData(Short value) {
        setFieldValue(MESSAGE_DATA, 0, value, 65535);
  }

  public void setDiverLatitude(Integer value) {
        setFieldValue(DIVER_LATITUDE, 0, value, 65535);
  }

  public void setDiverLongitude(Integer value) {
        setFieldValue(DIVER_LONGITUDE, 0, value, 65535);
  }

  public void setTsbLatitude(Integer value) {
        setFieldValue(TSB_LATITUDE, 0, value, 65535);
  }

  public void setTsbLongitude(Integer value) {
        setFieldValue(TSB_LONGITUDE, 0, value, 65535);
  }

  public void setDiverHeadingGeneral(SonarHeading value) {
        setFieldValue(DIVER_HEADING_GENERAL, 0, Short.valueOf(value.code), 65535);
  }

  public void setDiverHeadingAngle(Float value) {
        setFieldValue(DIVER_HEADING_ANGLE, 0, value, 65535);
  }

  public void setTsbHeadingAngle(Float value) {
        setFieldValue(TSB_HEADING_ANGLE, 0, value, 65535);
  }

  public void setHorizontalDistance(Integer value) {
        setFieldValue(HORIZONTAL_DISTANCE, 0, value, 65535);
  }

  public void setTsbBattery(Integer value) {
        setFieldValue(TSB_BATTERY, 0, value, 65535);
  }

  public void setRetransmitCount(Short value) {
        setFieldValue(RETRANSMIT_COUNT, 0, value, 65535);
  }

  public void setMessageText(String value) {
        setFieldValue(MESSAGE_TEXT, 0, value, 65535);
  }

  public void setChecksum(Short value) {
        setFieldValue(CHECKSUM, 0, value, 65535);
  }

  public void setPad(Byte value) {
        setFieldValue(PAD, 0, value, 65535);
  }

  public DateTime getTimestamp() {
        // Converts the stored raw timestamp back to a DateTime through timestampToDateTime, the
        // reverse of setTimestamp.
        return timestampToDateTime(getFieldLongValue(TIMESTAMP, 0, 65535));
  }

  public SonarPacketId getSonarPacketId() {
        Short value = getFieldShortValue(SONAR_PACKET_ID, 0, 65535);
        // An absent field stays null instead of being passed to SonarPacketId.fromCode;
        // getDiverHeadingGeneral guards SonarHeading the same way.
        return null == value ? null : SonarPacketId.fromCode(value);
  }

  public Long getAntId() {
        return getFieldLongValue(ANT_ID, 0, 65535);
  }

  public Short getSlotNum() {
        return getFieldShortValue(SLOT_NUM, 0, 65535);
  }

  public Long getRssi() {
        return getFieldLongValue(RSSI, 0, 65535);
  }

  public Integer getTotalDistance() {
        return getFieldIntegerValue(TOTAL_DISTANCE, 0, 65535);
  }

  public Float getPressure() {
        return getFieldFloatValue(PRESSURE, 0, 65535);
  }

  public Integer getDepth() {
        return getFieldIntegerValue(DEPTH, 0, 65535);
  }

  public Short getBattery() {
        return getFieldShortValue(BATTERY, 0, 65535);
  }

  public Short getDestId() {
        return getFieldShortValue(DEST_ID, 0, 65535);
  }

  public Short getMessageId() {
        return getFieldShortValue(MESSAGE_ID, 0, 65535);
  }

  public Short getMessageData() {
        return getFieldShortValue(MESSAGE_DATA, 0, 65535);
  }

  public Integer getDiverLatitude() {
        // Returns the raw semicircle value, so callers must convert it to degrees themselves.
        return getFieldIntegerValue(DIVER_LATITUDE, 0, 65535);
  }

  public Integer getDiverLongitude() {
        return getFieldIntegerValue(DIVER_LONGITUDE, 0, 65535);
  }

  public Integer getTsbLatitude() {
        return getFieldIntegerValue(TSB_LATITUDE, 0, 65535);
  }

  public Integer getTsbLongitude() {
        return getFieldIntegerValue(TSB_LONGITUDE, 0, 65535);
  }

  public SonarHeading getDiverHeadingGeneral() {
        Short value = getFieldShortValue(DIVER_HEADING_GENERAL, 0, 65535);
        return null == value ? null : SonarHeading.fromCode(value);
  }

  public Float getDiverHeadingAngle() {
        // Returned as a Float in degrees, matching the Float passed to setDiverHeadingAngle.
        return getFieldFloatValue(DIVER_HEADING_ANGLE, 0, 65535);
  }

  public Float getTsbHeadingAngle() {
        return getFieldFloatValue(TSB_HEADING_ANGLE, 0, 65535);
  }

  public Integer getHorizontalDistance() {
        return getFieldIntegerValue(HORIZONTAL_DISTANCE, 0, 65535);
  }

  public Integer getTsbBattery() {
        return getFieldIntegerValue(TSB_BATTERY, 0, 65535);
  }

  public Short getRetransmitCount() {
        return getFieldShortValue(RETRANSMIT_COUNT, 0, 65535);
  }

  public String getMessageText() {
        // message_text is the only string field, read through getFieldStringValue.
        return getFieldStringValue(MESSAGE_TEXT, 0, 65535);
  }

  public Short getChecksum() {
        return getFieldShortValue(CHECKSUM, 0, 65535);
  }

  public Byte getPad() {
        return getFieldByteValue(PAD, 0, 65535);
  }
}
