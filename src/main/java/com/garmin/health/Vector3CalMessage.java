package com.garmin.health;

/**
 * Typed view of message 257. No field 6 is defined. Fields 3, 4, 5, 7, 8, 9 and 13 hold several
 * values and take an index. Fields whose definition carries a factor other than 1.0 (16, 16384,
 * 32768 or 4096) are exposed as Float, and those with 1.0 as integer types.
 */
public class Vector3CalMessage extends FitMessage {


  public static final int FORCE = 0;
  public static final int TEMPERATURE = 1;
  public static final int HANDEDNESS = 2;
  public static final int STRAIN_OFFSET = 3;
  public static final int ALIGN = 4;
  public static final int ADB_MATRIX = 5;
  public static final int DB_SLOPE = 7;
  public static final int DB_OFFSET = 8;
  public static final int VEX_OFFSET = 9;
  public static final int G_RANGE = 10;
  public static final int PEDAL_WEIGHT = 11;
  public static final int PEDAL_PCO = 12;
  public static final int MAG = 13;
  public static final int CHECKSUM = 252;
  public static final int PAD = 251;

  // $FF-OFF$
  protected static final FitMessage VECTOR3_CAL = new FitMessage("vector3_cal", 257);

  static {
    // force is a UINT32 with factor 16.0, so it is handled as Float, not Long.
    VECTOR3_CAL.addField(new FieldDefinition("force", 0, 134, 16.0, 0.0, "", false, FitTypes.BaseType.UINT32));
    VECTOR3_CAL.addField(new FieldDefinition("temperature", 1, 132, 1.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("handedness", 2, 0, 1.0, 0.0, "", false, FitTypes.BaseType.SIDE));
    // strain_offset has factor 1.0, so it stays a signed Short, unlike the other SINT16 fields
    // here, which carry factors and use Float.
    VECTOR3_CAL.addField(new FieldDefinition("strain_offset", 3, 131, 1.0, 0.0, "", false, FitTypes.BaseType.SINT16));
    VECTOR3_CAL.addField(new FieldDefinition("align", 4, 131, 16384.0, 0.0, "", false, FitTypes.BaseType.SINT16));
    VECTOR3_CAL.addField(new FieldDefinition("adb_matrix", 5, 131, 32768.0, 0.0, "", false, FitTypes.BaseType.SINT16));
    VECTOR3_CAL.addField(new FieldDefinition("db_slope", 7, 132, 4096.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("db_offset", 8, 132, 1.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("vex_offset", 9, 132, 1.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("g_range", 10, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
    VECTOR3_CAL.addField(new FieldDefinition("pedal_weight", 11, 132, 16.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("pedal_pco", 12, 131, 16.0, 0.0, "", false, FitTypes.BaseType.SINT16));
    VECTOR3_CAL.addField(new FieldDefinition("mag", 13, 132, 16.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("checksum", 252, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
    VECTOR3_CAL.addField(new FieldDefinition("pad", 251, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
  }

  // $FF-ON$

  public Vector3CalMessage() {
    super(MesgNum.createMesg(257));
  }

  public Vector3CalMessage(FitMessage mesg) {
    super(mesg);
  }

  public void setForce(Float value) {
    setFieldValue(0, 0, value, 65535);
  }

  /**
   * temperature is a UINT16 with no factor, so it uses Integer to keep 32768 to 65535 positive.
   */
  public void setTemperature(Integer value) {
    setFieldValue(1, 0, value, 65535);
  }

  public void setHandedness(Side value) {
    setFieldValue(2, 0, Short.valueOf(value.code), 65535);
  }

  public void setStrainOffset(int index, Short value) {
    setFieldValue(3, index, value, 65535);
  }

  public void setAlign(int index, Float value) {
    setFieldValue(4, index, value, 65535);
  }

  public void setAdbMatrix(int index, Float value) {
    setFieldValue(5, index, value, 65535);
  }

  public void setDbSlope(int index, Float value) {
    setFieldValue(7, index, value, 65535);
  }

  public void setDbOffset(int index, Integer value) {
    setFieldValue(8, index, value, 65535);
  }

  public void setVexOffset(int index, Integer value) {
    setFieldValue(9, index, value, 65535);
  }

  public void setGRange(Short value) {
    setFieldValue(10, 0, value, 65535);
  }

  public void setPedalWeight(Float value) {
    setFieldValue(11, 0, value, 65535);
  }

  /**
   * pedal_pco is a single SINT16 value with factor 16.0, so it takes no index even though
   * strain_offset, the other SINT16 field with factor 1.0, does.
   */
  public void setPedalPco(Float value) {
    setFieldValue(12, 0, value, 65535);
  }

  public void setMag(int index, Float value) {
    setFieldValue(13, index, value, 65535);
  }

  public void setChecksum(Short value) {
    setFieldValue(252, 0, value, 65535);
  }

  public void setPad(Byte value) {
    setFieldValue(251, 0, value, 65535);
  }

  public Float getForce() {
    return getFieldFloatValue(0, 0, 65535);
  }

  public Integer getTemperature() {
    return getFieldIntegerValue(1, 0, 65535);
  }

  public Side getHandedness() {
    Short value = getFieldShortValue(2, 0, 65535);
    return null == value ? null : Side.fromCode(value);
  }

  public Short getStrainOffset(int index) {
    return getFieldShortValue(3, index, 65535);
  }

  public Float getAlign(int index) {
    return getFieldFloatValue(4, index, 65535);
  }

  public Float getAdbMatrix(int index) {
    return getFieldFloatValue(5, index, 65535);
  }

  public Float getDbSlope(int index) {
    return getFieldFloatValue(7, index, 65535);
  }

  public Integer getDbOffset(int index) {
    return getFieldIntegerValue(8, index, 65535);
  }

  public Integer getVexOffset(int index) {
    return getFieldIntegerValue(9, index, 65535);
  }

  public Short getGRange() {
    return getFieldShortValue(10, 0, 65535);
  }

  public Float getPedalWeight() {
    return getFieldFloatValue(11, 0, 65535);
  }

  public Float getPedalPco() {
    return getFieldFloatValue(12, 0, 65535);
  }

  public Float getMag(int index) {
    return getFieldFloatValue(13, index, 65535);
  }

  public Short getChecksum() {
    return getFieldShortValue(252, 0, 65535);
  }

  public Byte getPad() {
    return getFieldByteValue(251, 0, 65535);
  }

  public int getStrainOffsetCount() {
    return getNumFieldValues(3, 65535);
  }

  public int getAlignCount() {
    return getNumFieldValues(4, 65535);
  }

  public int getAdbMatrixCount() {
    return getNumFieldValues(5, 65535);
  }

  public int getDbSlopeCount() {
    return getNumFieldValues(7, 65535);
  }

  public int getDbOffsetCount() {
    return getNumFieldValues(8, 65535);
  }

  public int getVexOffsetCount() {
    return getNumFieldValues(9, 65535);
  }

  public int getMagCount() {
    return getNumFieldValues(13, 65535);
  }

  public Short[] getStrainOffsets() {
    return getFieldShortValues(3, 65535);
  }

  /**
   * This overloads getAlign(int) by arity. With no argument it returns every value of field 4;
   * with an index it returns one. getAdbMatrix works the same way for field 5.
   */
  public Float[] getAlign() {
    return getFieldFloatValues(4, 65535);
  }

  public Float[] getAdbMatrix() {
    return getFieldFloatValues(5, 65535);
  }

  public Float[] getDbSlopes() {
    return getFieldFloatValues(7, 65535);
  }

  public Integer[] getDbOffsets() {
    return getFieldIntegerValues(8, 65535);
  }

  public Integer[] getVexOffsets() {
    return getFieldIntegerValues(9, 65535);
  }

  public Float[] getMags() {
    return getFieldFloatValues(13, 65535);
  }
}
