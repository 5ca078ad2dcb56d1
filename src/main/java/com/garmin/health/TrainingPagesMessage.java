/*
 * Typed accessors for a training_pages record with message number 14. The record holds a page's
 * name, layout, order and visibility settings, plus three indexed field lists. The static block
 * registers fifteen definitions on TRAINING_PAGES once at class load. Scalar fields are read and
 * written at index 0. field_zone, field_display and field_display_ext are arrays addressed by
 * index, each with a count method and a whole-array getter. Enum-typed fields are stored as Short
 * codes and mapped back through the enum's fromCode or getByValue.
 */
package com.garmin.health;

public class TrainingPagesMessage extends FitMessage {

  /**
   * These are field numbers, not positions; no field is numbered 0 or 2, so ENABLED at 1 is
   * followed by NUM_ZONES at 3.
   */
  public static final int MESSAGE_INDEX = 254;
  public static final int ENABLED = 1;
  public static final int NUM_ZONES = 3;
  public static final int FIELD_ZONE = 4;
  public static final int FIELD_DISPLAY = 5;
  public static final int NAME = 6;
  public static final int FIELD_DISPLAY_EXT = 7;
  public static final int LAYOUT = 8;
  public static final int ORDER = 9;
  public static final int DATA_SCREEN_TYPE = 10;
  public static final int VISIBILITY_MODE = 11;
  public static final int HIDDEN = 12;
  public static final int TRAINING_PAGE_VISIBILITY_BITS = 13;
  public static final int CHECKSUM = 252;
  public static final int PAD = 251;

  // $FF-OFF$
  protected static final FitMessage TRAINING_PAGES = new FitMessage("training_pages", 14);

  static {
        TRAINING_PAGES.addField(new FieldDefinition("message_index", MESSAGE_INDEX, 132, 1.0, 0.0, "", false, FitTypes.BaseType.MESSAGE_INDEX));
        TRAINING_PAGES.addField(new FieldDefinition("enabled", ENABLED, 0, 1.0, 0.0, "", false, FitTypes.BaseType.BOOL));
        TRAINING_PAGES.addField(new FieldDefinition("num_zones", NUM_ZONES, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TRAINING_PAGES.addField(new FieldDefinition("field_zone", FIELD_ZONE, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TRAINING_PAGES.addField(new FieldDefinition("field_display", FIELD_DISPLAY, 0, 1.0, 0.0, "", false, FitTypes.BaseType.DISPLAY_FIELD));
        TRAINING_PAGES.addField(new FieldDefinition("name", NAME, 7, 1.0, 0.0, "", false, FitTypes.BaseType.STRING));
        TRAINING_PAGES.addField(new FieldDefinition("field_display_ext", FIELD_DISPLAY_EXT, 132, 1.0, 0.0, "", false, FitTypes.BaseType.DISPLAY_FIELD_EXTENDED));
        TRAINING_PAGES.addField(new FieldDefinition("layout", LAYOUT, 0, 1.0, 0.0, "", false, FitTypes.BaseType.TRAINING_PAGE_LAYOUT));
        TRAINING_PAGES.addField(new FieldDefinition("order", ORDER, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TRAINING_PAGES.addField(new FieldDefinition("data_screen_type", DATA_SCREEN_TYPE, 0, 1.0, 0.0, "", false, FitTypes.BaseType.DATA_SCREEN));
        TRAINING_PAGES.addField(new FieldDefinition("visibility_mode", VISIBILITY_MODE, 0, 1.0, 0.0, "", false, FitTypes.BaseType.VISIBILITY_MODE));
        TRAINING_PAGES.addField(new FieldDefinition("hidden", HIDDEN, 0, 1.0, 0.0, "", false, FitTypes.BaseType.BOOL));
        // The visibility bits are registered as one value with their own base type and are
        // exchanged as a single Short at index 0, not as an array.
        TRAINING_PAGES.addField(new FieldDefinition("training_page_visibility_bits", TRAINING_PAGE_VISIBILITY_BITS, 10, 1.0, 0.0, "", false, FitTypes.BaseType.TRAINING_PAGE_VISIBILITY_BITS));
        TRAINING_PAGES.addField(new FieldDefinition("checksum", CHECKSUM, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
        TRAINING_PAGES.addField(new FieldDefinition("pad", PAD, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
  }
  // $FF-ON$

  public TrainingPagesMessage() {
        super(MesgNum.createMesg(14));
  }

  public TrainingPagesMessage(FitMessage mesg) {
        super(mesg);
  }

  public void setMessageIndex(Integer value) {
        setFieldValue(MESSAGE_INDEX, 0, value, 65535);
  }

  public void setEnabled(ToggleValue value) {
        // value.value is read before the call, so a null ToggleValue throws NullPointerException;
        // the toggle is stored as its Short code. setHidden works the same way.
        setFieldValue(ENABLED, 0, Short.valueOf(value.value), 65535);
  }

  public void setNumZones(Short value) {
        setFieldValue(NUM_ZONES, 0, value, 65535);
  }

  /**
   * index selects the element of the field_zone array; getFieldZoneCount reports how many elements
   * are stored, and getFieldZones returns them all.
   */
  public void setFieldZone(int index, Short value) {
        setFieldValue(FIELD_ZONE, index, value, 65535);
  }

  public void setFieldDisplay(int index, DisplayField value) {
        // Stores the enum's Short code at the given index; a null DisplayField throws
        // NullPointerException on value.code, and getFieldDisplay(index) maps the code back.
        setFieldValue(FIELD_DISPLAY, index, Short.valueOf(value.code), 65535);
  }

  public void setName(String value) {
        setFieldValue(NAME, 0, value, 65535);
  }

  public void setFieldDisplayExt(int index, Integer value) {
        // field_display_ext is exchanged as raw Integer codes, unlike field_display, which is
        // converted to and from DisplayField.
        setFieldValue(FIELD_DISPLAY_EXT, index, value, 65535);
  }

  public void setLayout(TrainingPageLayout value) {
        setFieldValue(LAYOUT, 0, Short.valueOf(value.code), 65535);
  }

  public void setOrder(Short value) {
        setFieldValue(ORDER, 0, value, 65535);
  }

  public void setDataScreenType(DataScreen value) {
        setFieldValue(DATA_SCREEN_TYPE, 0, Short.valueOf(value.code), 65535);
  }

  public void setVisibilityMode(VisibilityMode value) {
        setFieldValue(VISIBILITY_MODE, 0, Short.valueOf(value.code), 65535);
  }

  public void setHidden(ToggleValue value) {
        setFieldValue(HIDDEN, 0, Short.valueOf(value.value), 65535);
  }

  public void setTrainingPageVisibilityBits(Short value) {
        setFieldValue(TRAINING_PAGE_VISIBILITY_BITS, 0, value, 65535);
  }

  public void setChecksum(Short value) {
        setFieldValue(CHECKSUM, 0, value, 65535);
  }

  public void setPad(Byte value) {
        setFieldValue(PAD, 0, value, 65535);
  }

  public Integer getMessageIndex() {
        return getFieldIntegerValue(MESSAGE_INDEX, 0, 65535);
  }

  public ToggleValue getEnabled() {
        Short value = getFieldShortValue(ENABLED, 0, 65535);
        // The null check keeps an absent field as null rather than passing null to getByValue; the
        // other enum getters in this class follow the same pattern.
        return null == value ? null : ToggleValue.getByValue(value);
  }

  public Short getNumZones() {
        return getFieldShortValue(NUM_ZONES, 0, 65535);
  }

  public Short getFieldZone(int index) {
        return getFieldShortValue(FIELD_ZONE, index, 65535);
  }

  public DisplayField getFieldDisplay(int index) {
        Short value = getFieldShortValue(FIELD_DISPLAY, index, 65535);
        return null == value ? null : DisplayField.fromCode(value);
  }

  /**
   * Because this overrides FitMessage.getName, a caller holding this object as a FitMessage also
   * gets the stored name field (field 6) rather than the base result.
   */
  @Override
  public String getName() {
        return getFieldStringValue(NAME, 0, 65535);
  }

  public Integer getFieldDisplayExt(int index) {
        return getFieldIntegerValue(FIELD_DISPLAY_EXT, index, 65535);
  }

  public TrainingPageLayout getLayout() {
        Short value = getFieldShortValue(LAYOUT, 0, 65535);
        return null == value ? null : TrainingPageLayout.fromCode(value);
  }

  public Short getOrder() {
        return getFieldShortValue(ORDER, 0, 65535);
  }

  public DataScreen getDataScreenType() {
        Short value = getFieldShortValue(DATA_SCREEN_TYPE, 0, 65535);
        return null == value ? null : DataScreen.fromCode(value);
  }

  public VisibilityMode getVisibilityMode() {
        Short value = getFieldShortValue(VISIBILITY_MODE, 0, 65535);
        return null == value ? null : VisibilityMode.fromCode(value);
  }

  public ToggleValue getHidden() {
        Short value = getFieldShortValue(HIDDEN, 0, 65535);
        return null == value ? null : ToggleValue.getByValue(value);
  }

  public Short getTrainingPageVisibilityBits() {
        return getFieldShortValue(TRAINING_PAGE_VISIBILITY_BITS, 0, 65535);
  }

  public Short getChecksum() {
        return getFieldShortValue(CHECKSUM, 0, 65535);
  }

  public Byte getPad() {
        return getFieldByteValue(PAD, 0, 65535);
  }

  public int getFieldZoneCount() {
        // The literal 4 equals FIELD_ZONE, and the literals 5 and 7 in the other count methods
        // equal FIELD_DISPLAY and FIELD_DISPLAY_EXT. If a field number changes, these literals
        // must change with it.
        return getNumFieldValues(4, 65535);
  }

  public int getFieldDisplayCount() {
        return getNumFieldValues(5, 65535);
  }

  public Short[] getFieldZones() {
        return getFieldShortValues(FIELD_ZONE, 65535);
  }

  public DisplayField[] getFieldDisplays() {
        // The codes are converted in array order, so values[i] is the DisplayField stored at index
        // i, and the result has the same length as the stored array.
        Short[] codes = getFieldShortValues(FIELD_DISPLAY, 65535);
        DisplayField[] values = new DisplayField[codes.length];

        for (int i=0; i<codes.length; i++) {
            values[i] = DisplayField.fromCode(codes[i]);
        }

        return values;
  }

  public int getFieldDisplayExtCount() {
        return getNumFieldValues(7, 65535);
  }

  public Integer[] getFieldDisplayExts() {
        // Returns the raw Integer codes for every field_display_ext element;
        // getFieldDisplayExtCount gives the same length without building the array.
        return getFieldIntegerValues(FIELD_DISPLAY_EXT, 65535);
  }
}
