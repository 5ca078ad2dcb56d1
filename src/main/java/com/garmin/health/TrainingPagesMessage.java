package com.garmin.health;

/**
 * Typed view of message 14. No field 2 is defined. Fields 4, 5 and 7 hold several values each, so
 * their accessors take an index, and the Count and plural methods cover every stored value.
 */
public class TrainingPagesMessage extends FitMessage {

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
        TRAINING_PAGES.addField(new FieldDefinition("message_index", 254, 132, 1.0, 0.0, "", false, FitTypes.BaseType.MESSAGE_INDEX));
        TRAINING_PAGES.addField(new FieldDefinition("enabled", 1, 0, 1.0, 0.0, "", false, FitTypes.BaseType.BOOL));
        TRAINING_PAGES.addField(new FieldDefinition("num_zones", 3, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TRAINING_PAGES.addField(new FieldDefinition("field_zone", 4, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TRAINING_PAGES.addField(new FieldDefinition("field_display", 5, 0, 1.0, 0.0, "", false, FitTypes.BaseType.DISPLAY_FIELD));
        TRAINING_PAGES.addField(new FieldDefinition("name", 6, 7, 1.0, 0.0, "", false, FitTypes.BaseType.STRING));
        TRAINING_PAGES.addField(new FieldDefinition("field_display_ext", 7, 132, 1.0, 0.0, "", false, FitTypes.BaseType.DISPLAY_FIELD_EXTENDED));
        TRAINING_PAGES.addField(new FieldDefinition("layout", 8, 0, 1.0, 0.0, "", false, FitTypes.BaseType.TRAINING_PAGE_LAYOUT));
        TRAINING_PAGES.addField(new FieldDefinition("order", 9, 2, 1.0, 0.0, "", false, FitTypes.BaseType.UINT8));
        TRAINING_PAGES.addField(new FieldDefinition("data_screen_type", 10, 0, 1.0, 0.0, "", false, FitTypes.BaseType.DATA_SCREEN));
        TRAINING_PAGES.addField(new FieldDefinition("visibility_mode", 11, 0, 1.0, 0.0, "", false, FitTypes.BaseType.VISIBILITY_MODE));
        TRAINING_PAGES.addField(new FieldDefinition("hidden", 12, 0, 1.0, 0.0, "", false, FitTypes.BaseType.BOOL));
        TRAINING_PAGES.addField(new FieldDefinition("training_page_visibility_bits", 13, 10, 1.0, 0.0, "", false, FitTypes.BaseType.TRAINING_PAGE_VISIBILITY_BITS));
        TRAINING_PAGES.addField(new FieldDefinition("checksum", 252, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
        TRAINING_PAGES.addField(new FieldDefinition("pad", 251, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
  }
  // $FF-ON$

  public TrainingPagesMessage() {
        super(MesgNum.createMesg(14));
  }

  public TrainingPagesMessage(FitMessage mesg) {
        super(mesg);
  }

  public void setMessageIndex(Integer value) {
        setFieldValue(254, 0, value, 65535);
  }

  public void setEnabled(ToggleValue value) {
        // A null value throws NullPointerException on the code access. The BOOL field stores the
        // toggle's code.
        setFieldValue(1, 0, Short.valueOf(value.value), 65535);
  }

  /**
   * num_zones is stored on its own. Nothing here keeps it equal to getFieldZoneCount().
   */
  public void setNumZones(Short value) {
        setFieldValue(3, 0, value, 65535);
  }

  public void setFieldZone(int index, Short value) {
        setFieldValue(4, index, value, 65535);
  }

  public void setFieldDisplay(int index, DisplayField value) {
        setFieldValue(5, index, Short.valueOf(value.code), 65535);
  }

  public void setName(String value) {
        setFieldValue(6, 0, value, 65535);
  }

  /**
   * field_display_ext is passed as a raw Integer code, not as an enum like field_display.
   */
  public void setFieldDisplayExt(int index, Integer value) {
        setFieldValue(7, index, value, 65535);
  }

  public void setLayout(TrainingPageLayout value) {
        setFieldValue(8, 0, Short.valueOf(value.code), 65535);
  }

  public void setOrder(Short value) {
        setFieldValue(9, 0, value, 65535);
  }

  public void setDataScreenType(DataScreen value) {
        setFieldValue(10, 0, Short.valueOf(value.code), 65535);
  }

  public void setVisibilityMode(VisibilityMode value) {
        setFieldValue(11, 0, Short.valueOf(value.code), 65535);
  }

  public void setHidden(ToggleValue value) {
        setFieldValue(12, 0, Short.valueOf(value.value), 65535);
  }

  public void setTrainingPageVisibilityBits(Short value) {
        setFieldValue(13, 0, value, 65535);
  }

  public void setChecksum(Short value) {
        setFieldValue(252, 0, value, 65535);
  }

  public void setPad(Byte value) {
        setFieldValue(251, 0, value, 65535);
  }

  public Integer getMessageIndex() {
        return getFieldIntegerValue(254, 0, 65535);
  }

  public ToggleValue getEnabled() {
        // An absent field stays null rather than being handed to fromCode.
        Short value = getFieldShortValue(1, 0, 65535);
        return null == value ? null : ToggleValue.getByValue(value);
  }

  public Short getNumZones() {
        return getFieldShortValue(3, 0, 65535);
  }

  public Short getFieldZone(int index) {
        return getFieldShortValue(4, index, 65535);
  }

  public DisplayField getFieldDisplay(int index) {
        Short value = getFieldShortValue(5, index, 65535);
        return null == value ? null : DisplayField.fromCode(value);
  }

  /**
   * This overrides FitMessage.getName(). Even a caller holding this object as a FitMessage gets
   * field 6, the page's name, not what the superclass would return.
   */
  @Override
  public String getName() {
        return getFieldStringValue(6, 0, 65535);
  }

  public Integer getFieldDisplayExt(int index) {
        return getFieldIntegerValue(7, index, 65535);
  }

  public TrainingPageLayout getLayout() {
        Short value = getFieldShortValue(8, 0, 65535);
        return null == value ? null : TrainingPageLayout.fromCode(value);
  }

  public Short getOrder() {
        return getFieldShortValue(9, 0, 65535);
  }

  public DataScreen getDataScreenType() {
        Short value = getFieldShortValue(10, 0, 65535);
        return null == value ? null : DataScreen.fromCode(value);
  }

  public VisibilityMode getVisibilityMode() {
        Short value = getFieldShortValue(11, 0, 65535);
        return null == value ? null : VisibilityMode.fromCode(value);
  }

  public ToggleValue getHidden() {
        Short value = getFieldShortValue(12, 0, 65535);
        return null == value ? null : ToggleValue.getByValue(value);
  }

  public Short getTrainingPageVisibilityBits() {
        return getFieldShortValue(13, 0, 65535);
  }

  public Short getChecksum() {
        return getFieldShortValue(252, 0, 65535);
  }

  public Byte getPad() {
        return getFieldByteValue(251, 0, 65535);
  }

  public int getFieldZoneCount() {
        return getNumFieldValues(4, 65535);
  }

  public int getFieldDisplayCount() {
        return getNumFieldValues(5, 65535);
  }

  public Short[] getFieldZones() {
        return getFieldShortValues(4, 65535);
  }

  public DisplayField[] getFieldDisplays() {
        // The result has one entry per stored value of field 5, in the order getFieldShortValues
        // returns them.
        Short[] codes = getFieldShortValues(5, 65535);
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
        return getFieldIntegerValues(7, 65535);
  }
}
