package com.garmin.health;

/**
 * Typed view of message 364. Unsigned types map to the next wider Java type so their upper range
 * stays positive: UINT8 to Short, UINT16 to Integer, UINT32 to Long. For example, an rssi of
 * 4000000000 fits only in a Long.
 */
public class TsbSonarMessage extends FitMessage {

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
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("timestamp", 253, 134, 1.0, 0.0, "", false, FitTypes.BaseType.DATE_TIME));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("sonar_packet_id", 0, 0, 1.0, 0.0, "", false, FitTypes.BaseType.SONAR_PACKET_ID));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("ant_id", 1, 140, 1.0, 0.0, "", false, FitTypes.BaseType.ANT_CHANNEL_ID));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("slot_num", 2, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("rssi", 3, 134, 1.0, 0.0, "", false, FitTypes.BaseType.UINT32));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("total_distance", 4, 132, 1.0, 0.0, "m", false, FitTypes.BaseType.UINT16));
        // pressure has a factor of 100.0 where most fields have 1.0. Fields with a factor other
        // than 1.0 are the ones exposed as Float, so the accessor type must change if the factor
        // does.
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("pressure", 5, 132, 100.0, 0.0, "bar", false, FitTypes.BaseType.UINT16));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("depth", 6, 132, 1.0, 0.0, "m", false, FitTypes.BaseType.UINT16));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("battery", 7, 2, 1.0, 0.0, "%", false, FitTypes.BaseType.UINT8));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("dest_id", 8, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("message_id", 9, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("message_data", 10, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        // All four positions are SINT32 semicircles and pass through as raw Integers, not degrees.
        // 2^31 semicircles span 180 degrees, so 1073741824 is 90.
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("diver_latitude", 11, 133, 1.0, 0.0, "semicircles", false, FitTypes.BaseType.SINT32));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("diver_longitude", 12, 133, 1.0, 0.0, "semicircles", false, FitTypes.BaseType.SINT32));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("tsb_latitude", 13, 133, 1.0, 0.0, "semicircles", false, FitTypes.BaseType.SINT32));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("tsb_longitude", 14, 133, 1.0, 0.0, "semicircles", false, FitTypes.BaseType.SINT32));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("diver_heading_general", 15, 0, 1.0, 0.0, "", false, FitTypes.BaseType.SONAR_HEADING));
        // Both heading angles carry the 100.0 factor, which is why their accessors use Float.
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("diver_heading_angle", 16, 132, 100.0, 0.0, "degrees", false, FitTypes.BaseType.UINT16));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("tsb_heading_angle", 17, 132, 100.0, 0.0, "degrees", false, FitTypes.BaseType.UINT16));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("horizontal_distance", 18, 132, 1.0, 0.0, "m", false, FitTypes.BaseType.UINT16));
        // tsb_battery is a UINT16 exposed as Integer, unlike battery, which is a UINT8 exposed as
        // Short. The two setters are not interchangeable.
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("tsb_battery", 19, 132, 1.0, 0.0, "%", false, FitTypes.BaseType.UINT16));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("retransmit_count", 20, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("message_text", 21, 7, 1.0, 0.0, "", false, FitTypes.BaseType.STRING));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("checksum", 252, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
        TSB_SONAR_MESSAGE_EVENT.addField(new FieldDefinition("pad", 251, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
  }
  // $FF-ON$

  public TsbSonarMessage() {
        super(MesgNum.createMesg(364));
  }

  public TsbSonarMessage(FitMessage mesg) {
        super(mesg);
  }

  public void setTimestamp(DateTime dateTime) {
        // A null dateTime throws NullPointerException. Only its numeric timestamp is stored.
        setFieldValue(253, 0, dateTime.getTimestamp(), 65535);
  }

  public void setSonarPacketId(SonarPacketId value) {
        // A null enum throws NullPointerException on the code access. The same holds for
        // setDiverHeadingGeneral.
        setFieldValue(0, 0, Short.valueOf(value.code), 65535);
  }

  public void setAntId(Long value) {
        // ant_id is read as Long, so the full unsigned 32-bit range of its base type stays
        // positive.
        setFieldValue(1, 0, value, 65535);
  }

  public void setSlotNum(Short value) {
        setFieldValue(2, 0, value, 65535);
  }

  public void setRssi(Long value) {
        setFieldValue(3, 0, value, 65535);
  }

  public void setTotalDistance(Integer value) {
        setFieldValue(4, 0, value, 65535);
  }

  public void setPressure(Float value) {
        setFieldValue(5, 0, value, 65535);
  }

  public void setDepth(Integer value) {
        setFieldValue(6, 0, value, 65535);
  }

  public void setBattery(Short value) {
        setFieldValue(7, 0, value, 65535);
  }

  public void setDestId(Short value) {
        setFieldValue(8, 0, value, 65535);
  }

  public void setMessageId(Short value) {
        setFieldValue(9, 0, value, 65535);
  }

  public void setMessageData(Short value) {
        setFieldValue(10, 0, value, 65535);
  }

  public void setDiverLatitude(Integer value) {
        setFieldValue(11, 0, value, 65535);
  }

  public void setDiverLongitude(Integer value) {
        setFieldValue(12, 0, value, 65535);
  }

  public void setTsbLatitude(Integer value) {
        setFieldValue(13, 0, value, 65535);
  }

  public void setTsbLongitude(Integer value) {
        setFieldValue(14, 0, value, 65535);
  }

  public void setDiverHeadingGeneral(SonarHeading value) {
        setFieldValue(15, 0, Short.valueOf(value.code), 65535);
  }

  public void setDiverHeadingAngle(Float value) {
        setFieldValue(16, 0, value, 65535);
  }

  public void setTsbHeadingAngle(Float value) {
        setFieldValue(17, 0, value, 65535);
  }

  public void setHorizontalDistance(Integer value) {
        setFieldValue(18, 0, value, 65535);
  }

  public void setTsbBattery(Integer value) {
        setFieldValue(19, 0, value, 65535);
  }

  public void setRetransmitCount(Short value) {
        setFieldValue(20, 0, value, 65535);
  }

  public void setMessageText(String value) {
        setFieldValue(21, 0, value, 65535);
  }

  public void setChecksum(Short value) {
        setFieldValue(252, 0, value, 65535);
  }

  public void setPad(Byte value) {
        setFieldValue(251, 0, value, 65535);
  }

  public DateTime getTimestamp() {
        return timestampToDateTime(getFieldLongValue(253, 0, 65535));
  }

  public SonarPacketId getSonarPacketId() {
        Short value = getFieldShortValue(0, 0, 65535);
        return null == value ? null : SonarPacketId.fromCode(value);
  }

  public Long getAntId() {
        return getFieldLongValue(1, 0, 65535);
  }

  public Short getSlotNum() {
        return getFieldShortValue(2, 0, 65535);
  }

  public Long getRssi() {
        return getFieldLongValue(3, 0, 65535);
  }

  public Integer getTotalDistance() {
        return getFieldIntegerValue(4, 0, 65535);
  }

  public Float getPressure() {
        return getFieldFloatValue(5, 0, 65535);
  }

  public Integer getDepth() {
        return getFieldIntegerValue(6, 0, 65535);
  }

  public Short getBattery() {
        return getFieldShortValue(7, 0, 65535);
  }

  public Short getDestId() {
        return getFieldShortValue(8, 0, 65535);
  }

  public Short getMessageId() {
        return getFieldShortValue(9, 0, 65535);
  }

  public Short getMessageData() {
        return getFieldShortValue(10, 0, 65535);
  }

  public Integer getDiverLatitude() {
        return getFieldIntegerValue(11, 0, 65535);
  }

  public Integer getDiverLongitude() {
        return getFieldIntegerValue(12, 0, 65535);
  }

  public Integer getTsbLatitude() {
        return getFieldIntegerValue(13, 0, 65535);
  }

  public Integer getTsbLongitude() {
        return getFieldIntegerValue(14, 0, 65535);
  }

  public SonarHeading getDiverHeadingGeneral() {
        Short value = getFieldShortValue(15, 0, 65535);
        return null == value ? null : SonarHeading.fromCode(value);
  }

  public Float getDiverHeadingAngle() {
        return getFieldFloatValue(16, 0, 65535);
  }

  public Float getTsbHeadingAngle() {
        return getFieldFloatValue(17, 0, 65535);
  }

  public Integer getHorizontalDistance() {
        return getFieldIntegerValue(18, 0, 65535);
  }

  public Integer getTsbBattery() {
        return getFieldIntegerValue(19, 0, 65535);
  }

  public Short getRetransmitCount() {
        return getFieldShortValue(20, 0, 65535);
  }

  public String getMessageText() {
        return getFieldStringValue(21, 0, 65535);
  }

  public Short getChecksum() {
        return getFieldShortValue(252, 0, 65535);
  }

  public Byte getPad() {
        return getFieldByteValue(251, 0, 65535);
  }
}
