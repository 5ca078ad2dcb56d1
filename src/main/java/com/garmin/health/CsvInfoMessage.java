/*
 * Typed accessors for a csv_info record with message number 134, pairing a column index with a
 * column name. The static block registers the four field definitions on CSV_INFO once at class
 * load. Every accessor reads or writes its field at index 0 through the FitMessage helpers, and
 * the no-argument constructor creates the record from the same number 134.
 */
package com.garmin.health;

public class CsvInfoMessage extends FitMessage {

  public static final int COL_INDEX = 0;
  public static final int COL_NAME = 1;
  public static final int CHECKSUM = 252;
  public static final int PAD = 251;

  // $FF-OFF$
  protected static final FitMessage CSV_INFO = new FitMessage("csv_info", 134);

  static {
        CSV_INFO.addField(new FieldDefinition("col_index", COL_INDEX, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        // col_name is the only string field here, so its accessors use String instead of a boxed
        // number.
        CSV_INFO.addField(new FieldDefinition("col_name", COL_NAME, 7, 1.0, 0.0, "", false, FitTypes.BaseType.STRING));
        CSV_INFO.addField(new FieldDefinition("checksum", CHECKSUM, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
        CSV_INFO.addField(new FieldDefinition("pad", PAD, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
  }
  // $FF-ON$

  public CsvInfoMessage() {
        super(MesgNum.createMesg(134));
  }

  public CsvInfoMessage(FitMessage mesg) {
        super(mesg);
  }

  public void setColIndex(Short value) {
        setFieldValue(COL_INDEX, 0, value, 65535);
  }

  public void setColName(String value) {
        setFieldValue(COL_NAME, 0, value, 65535);
  }

  public void setChecksum(Short value) {
        setFieldValue(CHECKSUM, 0, value, 65535);
  }

  public void setPad(Byte value) {
        setFieldValue(PAD, 0, value, 65535);
  }

  public Short getColIndex() {
        return getFieldShortValue(COL_INDEX, 0, 65535);
  }

  public String getColName() {
        return getFieldStringValue(COL_NAME, 0, 65535);
  }

  public Short getChecksum() {
        return getFieldShortValue(CHECKSUM, 0, 65535);
  }

  public Byte getPad() {
        return getFieldByteValue(PAD, 0, 65535);
  }
}
