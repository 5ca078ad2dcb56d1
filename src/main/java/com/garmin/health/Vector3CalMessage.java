/*
 * Typed accessors for a vector3_cal record with message number 257 that holds calibration values.
 * The static block registers fifteen definitions on VECTOR3_CAL once at class load. Seven fields
 * are indexed arrays: strain_offset, align, adb_matrix, db_slope, db_offset, vex_offset and mag.
 * Each has a per-index setter and getter, a count method and a whole-array getter; the remaining
 * fields use index 0. Fields registered with a factor above 1.0 are exchanged as Float, and
 * handedness travels as a Side code.
 */
package com.garmin.health;

public class Vector3CalMessage extends FitMessage {


  public static final int FORCE = 0;
  public static final int TEMPERATURE = 1;
  public static final int HANDEDNESS = 2;
  public static final int STRAIN_OFFSET = 3;
  public static final int ALIGN = 4;
  public static final int ADB_MATRIX = 5;
  /**
   * No field 6 is defined, so DB_SLOPE at 7 directly follows ADB_MATRIX at 5.
   */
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
    // FIT scaling divides the stored integer by the factor, so a raw force of 160 reads as 10.0.
    VECTOR3_CAL.addField(new FieldDefinition("force", FORCE, 134, 16.0, 0.0, "", false, FitTypes.BaseType.UINT32));
    VECTOR3_CAL.addField(new FieldDefinition("temperature", TEMPERATURE, 132, 1.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("handedness", HANDEDNESS, 0, 1.0, 0.0, "", false, FitTypes.BaseType.SIDE));
    VECTOR3_CAL.addField(new FieldDefinition("strain_offset", STRAIN_OFFSET, 131, 1.0, 0.0, "", false, FitTypes.BaseType.SINT16));
    // A SINT16 divided by 16384 spans -2.0 to just under 2.0; a raw value of 8192 reads as 0.5.
    VECTOR3_CAL.addField(new FieldDefinition("align", ALIGN, 131, 16384.0, 0.0, "", false, FitTypes.BaseType.SINT16));
    // A SINT16 divided by 32768 spans -1.0 to just under 1.0, since the largest raw value is
    // 32767.
    VECTOR3_CAL.addField(new FieldDefinition("adb_matrix", ADB_MATRIX, 131, 32768.0, 0.0, "", false, FitTypes.BaseType.SINT16));
    // A UINT16 divided by 4096 spans 0 to just under 16.0; a raw value of 6144 reads as 1.5.
    VECTOR3_CAL.addField(new FieldDefinition("db_slope", DB_SLOPE, 132, 4096.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("db_offset", DB_OFFSET, 132, 1.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("vex_offset", VEX_OFFSET, 132, 1.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("g_range", G_RANGE, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
    VECTOR3_CAL.addField(new FieldDefinition("pedal_weight", PEDAL_WEIGHT, 132, 16.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("pedal_pco", PEDAL_PCO, 131, 16.0, 0.0, "", false, FitTypes.BaseType.SINT16));
    // mag shares the factor of 16.0 with pedal_weight, but setMag and getMag take an index and
    // treat it as an array.
    VECTOR3_CAL.addField(new FieldDefinition("mag", MAG, 132, 16.0, 0.0, "", false, FitTypes.BaseType.UINT16));
    VECTOR3_CAL.addField(new FieldDefinition("checksum", CHECKSUM, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
    VECTOR3_CAL.addField(new FieldDefinition("pad", PAD, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
  }

  // $FF-ON$

  public Vector3CalMessage() {
    super(MesgNum.createMesg(257));
  }

  public Vector3CalMessage(FitMessage mesg) {
    super(mesg);
  }

  public void setForce(Float value) {
    setFieldValue(FORCE, 0, value, 65535);
  }

  public void setTemperature(Integer value) {
    setFieldValue(TEMPERATURE, 0, value, 65535);
  }

  public void setHandedness(Side value) {
    // value.code is read before the call, so a null Side throws NullPointerException.
    setFieldValue(HANDEDNESS, 0, Short.valueOf(value.code), 65535);
  }

  public void setStrainOffset(int index, Short value) {
    setFieldValue(STRAIN_OFFSET, index, value, 65535);
  }

  public void setAlign(int index, Float value) {
    setFieldValue(ALIGN, index, value, 65535);
  }

  public void setAdbMatrix(int index, Float value) {
    setFieldValue(ADB_MATRIX, index, value, 65535);
  }

  public void setDbSlope(int index, Float value) {
    setFieldValue(DB_SLOPE, index, value, 65535);
  }

  public void setDbOffset(int index, Integer value) {
    setFieldValue(DB_OFFSET, index, value, 65535);
  }

  public void setVexOffset(int index, Integer value) {
    setFieldValue(VEX_OFFSET, index, value, 65535);
  }

  public void setGRange(Short value) {
    setFieldValue(G_RANGE, 0, value, 65535);
  }

  public void setPedalWeight(Float value) {
    setFieldValue(PEDAL_WEIGHT, 0, value, 65535);
  }

  public void setPedalPco(Float value) {
    setFieldValue(PEDAL_PCO, 0, value, 65535);
  }

  public void setMag(int index, Float value) {
    setFieldValue(MAG, index, value, 65535);
  }

  public void setChecksum(Short value) {
    setFieldValue(CHECKSUM, 0, value, 65535);
  }

  public void setPad(Byte value) {
    setFieldValue(PAD, 0, value, 65535);
  }

  public Float getForce() {
    return getFieldFloatValue(FORCE, 0, 65535);
  }

  public Integer getTemperature() {
    return getFieldIntegerValue(TEMPERATURE, 0, 65535);
  }

  public Side getHandedness() {
    Short value = getFieldShortValue(HANDEDNESS, 0, 65535);
    // The null check keeps an absent handedness as null rather than passing null to Side.fromCode.
    return null == value ? null : Side.fromCode(value);
  }

  public Short getStrainOffset(int index) {
    return getFieldShortValue(STRAIN_OFFSET, index, 65535);
  }

  public Float getAlign(int index) {
    return getFieldFloatValue(ALIGN, index, 65535);
  }

  public Float getAdbMatrix(int index) {
    return getFieldFloatValue(ADB_MATRIX, index, 65535);
  }

  public Float getDbSlope(int index) {
    return getFieldFloatValue(DB_SLOPE, index, 65535);
  }

  public Integer getDbOffset(int index) {
    return getFieldIntegerValue(DB_OFFSET, index, 65535);
  }

  public Integer getVexOffset(int index) {
    return getFieldIntegerValue(VEX_OFFSET, index, 65535);
  }

  public Short getGRange() {
    return getFieldShortValue(G_RANGE, 0, 65535);
  }

  public Float getPedalWeight() {
    return getFieldFloatValue(PEDAL_WEIGHT, 0, 65535);
  }

  public Float getPedalPco() {
    return getFieldFloatValue(PEDAL_PCO, 0, 65535);
  }

  public Float getMag(int index) {
    return getFieldFloatValue(MAG, index, 65535);
  }

  public Short getChecksum() {
    return getFieldShortValue(CHECKSUM, 0, 65535);
  }

  public Byte getPad() {
    return getFieldByteValue(PAD, 0, 65535);
  }

  public int getStrainOffsetCount() {
    // The literals 3, 4, 5, 7, 8, 9 and 13 in these count methods equal the matching field
    // constants and must change together with them.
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
    return getFieldShortValues(STRAIN_OFFSET, 65535);
  }

  /**
   * getAlign() with no argument returns the whole array, while getAlign(int) returns one element;
   * getAdbMatrix has the same pair of overloads.
   */
  public Float[] getAlign() {
    return getFieldFloatValues(ALIGN, 65535);
  }

  public Float[] getAdbMatrix() {
    return getFieldFloatValues(ADB_MATRIX, 65535);
  }

  public Float[] getDbSlopes() {
    return getFieldFloatValues(DB_SLOPE, 65535);
  }

  public Integer[] getDbOffsets() {
    return getFieldIntegerValues(DB_OFFSET, 65535);
  }

  public Integer[] getVexOffsets() {
    return getFieldIntegerValues(VEX_OFFSET, 65535);
  }

  public Float[] getMags() {
    return getFieldFloatValues(MAG, 65535);
  }
}
