/*
 * Gives typed read and write access to the fields of FIT message 13, which its definition table
 * names training_settings. Each public int constant is a field number. Every accessor passes that
 * number to an inherited FitMessage helper, together with an array index (0 for single-valued
 * fields) and a subfield selector: 65535 means the field itself, and 0 or 1 picks one of the two
 * data_recording_value subfields. Enum-valued fields are stored as raw short codes, converted
 * through each enum's lookup on read and its code on write. The static block fills the shared
 * TRAINING_SETTINGS definition once, at class initialization, after the field that holds it has
 * been assigned.
 */
package com.garmin.health;

import com.garmin.health.FitTypes.BaseType;

/**
 * Holds no state of its own: every getter and setter goes through the FitMessage superclass, and
 * nothing is cached here. A value set through one accessor is therefore seen by any other accessor
 * that names the same field number, array index and subfield selector.
 */
public class TrainingSettingsMesg extends FitMessage {
   /**
    * Field numbers, not list positions. The interleaved declaration order has no effect; each
    * number from 1 to 103 appears exactly once, plus 251, 252 and 254. The addField calls below
    * pass these same constants, so changing a number moves both the lookup key and the definition
    * together.
    */
   public static final int VIRTUAL_PARTNER_ALERT = 20;
   public static final int AUTO_REST_ENABLED = 72;
   public static final int VIRTUAL_RACER_ALERT = 21;
   public static final int AUTOLAP_POLYLINE_LAT = 73;
   public static final int POOL_LENGTH = 22;
   public static final int AUTOLAP_POLYLINE_LONG = 74;
   public static final int MANUAL_LAP_ENABLED = 23;
   public static final int AUTO_START_TIMER_TRIGGER = 75;
   public static final int EXTENDED_TIMEOUT_ENABLED = 24;
   public static final int INCIDENT_DETECTION_ENABLED = 76;
   public static final int AUTO_SHUTDOWN = 25;
   public static final int USE_LEGACY_WORKOUT_PAGE = 77;
   public static final int AUTO_SHUTDOWN_TIME_PERIOD = 26;
   public static final int CLIMB_PRO_DETECTION_MODE = 78;
   public static final int GPS_MODE = 27;
   public static final int BREATHWORK_VIB_ENABLED = 79;
   public static final int STROKE_DETECTION_ENABLED = 28;
   public static final int NUTRITION_HYDRATION_PROMPT_MINIMUM_DURATION = 80;
   public static final int POOL_LENGTH_UNIT = 29;
   public static final int CLIMB_ROUTE_STATS = 81;
   public static final int TARGET_MODE = 30;
   public static final int CLIMB_GRADING_SCALE = 82;
   public static final int TARGET_DISTANCE = 31;
   public static final int VO2_MAX_ENABLE = 83;
   public static final int TARGET_SPEED = 32;
   public static final int CLIMB_PRO_PAGE_AUTO_PUSH = 84;
   public static final int TARGET_TIME = 33;
   public static final int LAP_KEY_REST = 85;
   public static final int TARGET_UNITS = 34;
   public static final int RUNNING_TRACK_LANE = 86;
   public static final int THREE_D_SPEED = 35;
   public static final int HR_BROADCAST_ENABLED = 87;
   public static final int THREE_D_DISTANCE = 36;
   public static final int BROADCAST_TO_STR3AMUP = 88;
   public static final int AUTO_CLIMB_ENABLED = 37;
   public static final int CLIMB_PRO_CLIMB_ALERT_ENABLED = 89;
   public static final int AUTO_CLIMB_RUN_SCREEN = 38;
   public static final int CLIMB_PRO_CLIMB_ALERT_DISTANCE = 90;
   public static final int AUTO_CLIMB_CLIMB_SCREEN = 39;
   public static final int HR_GAUGE_PAGE_ENABLED = 91;
   public static final int AUTO_CLIMB_INVERT_COLORS = 40;
   public static final int MUSIC_PAGE_ENABLED = 92;
   public static final int AUTO_CLIMB_TARGET_RATE = 41;
   public static final int SELF_EVALUATION_MODE = 93;
   public static final int AUTO_CLIMB_SWITCH_TIME = 42;
   public static final int CLIMB_PRO_SHOW_DESCENTS = 94;
   public static final int DISPLAY_NAUTICAL_DISTANCE = 43;
   public static final int FLASHLIGHT_ACTIVATION = 95;
   public static final int DISPLAY_NAUTICAL_SPEED = 44;
   public static final int FLASHLIGHT_MODE = 96;
   public static final int ALTIMETER_SOURCE = 45;
   public static final int FLASHLIGHT_SPEED = 97;
   public static final int LAP_KEY_ENABLED = 46;
   public static final int FLASHLIGHT_COLOR = 98;
   public static final int FLIGHT_TIMER = 47;
   public static final int STAMINA_DURATION_DISPLAY_TYPE = 99;
   public static final int AUTO_FLY = 48;
   public static final int SPEED_PRO_SPEED_THRESHOLD = 100;
   public static final int TIME_DATE_PAGE_ENABLED = 49;
   public static final int SPEED_PRO_DISTANCE_THRESHOLD = 101;
   public static final int WORKOUT_ALERTS_ENABLED = 50;
   public static final int SPEED_PRO_ENABLED = 102;
   public static final int AUTO_START_TIMER = 51;
   public static final int TOUCH_MODE = 103;
   /**
    * The highest field number, yet it is the first definition the static block adds, so it sits at
    * position 0 of the definition list.
    */
   public static final int MESSAGE_INDEX = 254;
   public static final int AUTO_START_TIMER_SPEED = 52;
   /**
    * Checksum and pad lie above the 1 to 103 range and are the last two definitions added,
    * checksum before pad.
    */
   public static final int CHECKSUM = 252;
   public static final int VIRTUALPARTNER_ON = 1;
   public static final int SEGMENT_ALERTS_ENABLED = 53;
   public static final int PAD = 251;
   public static final int VIRTUALPARTNER_SPEED = 2;
   public static final int AUTOLAP_TIME = 54;
   public static final int AUTOLAP_TRIGGER = 3;
   public static final int PROXIMITY_ALERTS_ENABLED = 55;
   public static final int AUTOLAP_DISTANCE = 4;
   public static final int SEGMENT_PAGE = 56;
   public static final int AUTOLAP_POSITION_LAT = 5;
   public static final int COUNTDOWN_START_ENABLED = 57;
   public static final int AUTOLAP_POSITION_LONG = 6;
   public static final int SEGMENT_PAGE_AUTO_PUSH = 58;
   public static final int AUTOPAUSE_MODE = 7;
   public static final int NEARBY_SEGMENTS_ENABLED = 59;
   public static final int AUTOPAUSE_SPEED = 8;
   public static final int REPCOUNT_ENABLED = 60;
   public static final int DATA_RECORDING_INTERVAL = 9;
   public static final int TOUCH_SENSITIVITY = 61;
   public static final int DATA_RECORDING_VALUE = 10;
   public static final int SEGMENT_AUTO_EFFORT_ENABLED = 62;
   public static final int NUM_TRAINING_PAGES = 11;
   public static final int CLIMB_PRO_ENABLED = 63;
   public static final int NON_ZERO_AVG_POWER = 12;
   public static final int CLIMB_PRO_DISPLAY_FIELD = 64;
   public static final int NON_ZERO_AVG_CADENCE = 13;
   public static final int EDIT_WEIGHT_ENABLED = 65;
   public static final int DISPLAY_PACE = 14;
   public static final int AUTO_CLIMB_MODE = 66;
   public static final int AUTOSCROLL = 15;
   public static final int TRACK_NUTRITION_CONSUMPTION = 67;
   public static final int DEFAULT_TRAINING_PAGES = 16;
   public static final int SAIL_PRE_RACE_TIMER_TIME = 68;
   public static final int AUTO_START_PROMPT = 17;
   public static final int HYDRATION_BOTTLE_SIZE = 69;
   public static final int AUTO_START_MODE = 18;
   public static final int HYDRATION_PREFERRED_UNITS = 70;
   public static final int AUTO_START_DELAY = 19;
   public static final int SWIM_PACING_ALERT_UNITS = 71;

   /**
    * Shared definition table for message 13, filled once by the static block and reused by every
    * instance. The 13 here and the 13 passed to MesgNum.createMesg in the no-argument constructor
    * are the same message number; changing one without the other would let them disagree.
    */
   protected static final FitMessage TRAINING_SETTINGS = new FitMessage("training_settings", 13);

   /**
    * Builds a new message from what MesgNum.createMesg returns for number 13 and hands it to the
    * same superclass constructor that the wrapping constructor below uses.
    */
   public TrainingSettingsMesg() {
      super(MesgNum.createMesg(13));
   }

   /**
    * Wraps an existing message, for example one read from a file, so the typed getters can be used
    * on it. This constructor does no check of its own on the message number, so on a different
    * kind of message the getters would look up whatever fields carry these numbers.
    */
   public TrainingSettingsMesg(final FitMessage mesg) {
      super(mesg);
   }

   /**
    * Returns a Float because field 52 is defined below with 1000.0 and unit m/s. Every Float
    * accessor in this class reads a field whose definition carries a factor other than 1.0, while
    * factor-1.0 fields use Short, Integer, Long or Byte. The helper's result, null included, is
    * returned as is.
    */
   public Float getAutoStartTimerSpeed() {
      return getFieldFloatValue(AUTO_START_TIMER_SPEED, 0, 65535);
   }

   /**
    * Reads the raw code as a Short at index 0 with selector 65535. If no value comes back it
    * returns null before the lookup, so ToggleValue.getByValue is never called with null. Every
    * enum getter here follows these three steps; getTouchMode calls fromCode instead of
    * getByValue.
    */
   public ToggleValue getNonZeroAvgCadence() {
      final Short val = getFieldShortValue(NON_ZERO_AVG_CADENCE, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Boxes val.value as a Short and writes it at index 0 of field 59. A null val throws
    * NullPointerException at val.value before setFieldValue runs, so unlike the Integer, Short,
    * Long and Float setters this one cannot pass null through. Every enum setter except
    * setTouchMode is built the same way.
    */
   public void setNearbySegmentsEnabled(final ToggleValue val) {
      setFieldValue(NEARBY_SEGMENTS_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Field 12 is declared with BaseType.BOOL in the static block but is read as a ToggleValue. The
    * same holds for every BOOL field in this class, so two-state flags all share this enum.
    */
   public ToggleValue getNonZeroAvgPower() {
      final Short val = getFieldShortValue(NON_ZERO_AVG_POWER, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Float because field 4 is a UINT32 defined with 100.0 and unit m. setAutolapDistance writes
    * the same field at the same index and selector, so a value written there can be read back
    * here.
    */
   public Float getAutolapDistance() {
      return getFieldFloatValue(AUTOLAP_DISTANCE, 0, 65535);
   }

   /**
    * Returns how many values field 73 holds, through getNumFieldValues, not a latitude. Use it as
    * the bound for getAutolapPolylineLatAt: for a polyline of three points it gives 3, and indices
    * 0 to 2 address them. The field number is the literal 73 rather than the constant, so it must
    * be edited by hand if AUTOLAP_POLYLINE_LAT ever changes.
    */
   public int getAutolapPolylineLat() {
      return getNumFieldValues(73, 65535);
   }

   public void setNonZeroAvgPower(final ToggleValue val) {
      setFieldValue(NON_ZERO_AVG_POWER, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Count of values in field 74, the longitude side of the polyline, again written as a literal
    * rather than the constant. The latitude and longitude counts come from separate fields and can
    * differ.
    */
   public int getAutolapPolylineLong() {
      return getNumFieldValues(74, 65535);
   }

   public void setProximityAlertsEnabled(final ToggleValue val) {
      setFieldValue(PROXIMITY_ALERTS_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Field 11 is a UINT8 and comes back as a Short. Short is the wrapper used for every UINT8
    * field here: training pages, both auto-climb screens, switch time and running track lane.
    */
   public Short getNumTrainingPages() {
      return getFieldShortValue(NUM_TRAINING_PAGES, 0, 65535);
   }

   /**
    * SINT32 field 5 with unit semicircles and factor 1.0, returned unconverted as an Integer.
    * Callers that need degrees must convert the semicircle value themselves, and the value can be
    * negative.
    */
   public Integer getAutolapPositionLat() {
      return getFieldIntegerValue(AUTOLAP_POSITION_LAT, 0, 65535);
   }

   /**
    * UINT16 field 80 with unit s and factor 1.0, so it arrives as a whole-second Integer, with no
    * Float conversion.
    */
   public Integer getNutritionHydrationPromptMinimumDuration() {
      return getFieldIntegerValue(NUTRITION_HYDRATION_PROMPT_MINIMUM_DURATION, 0, 65535);
   }

   public Integer getAutolapPositionLong() {
      return getFieldIntegerValue(AUTOLAP_POSITION_LONG, 0, 65535);
   }

   /**
    * The only accessor that returns a Byte, matching field 251's definition with BaseType.BYTE.
    */
   public Byte getPad() {
      return getFieldByteValue(PAD, 0, 65535);
   }

   /**
    * Float because field 54 is a UINT32 defined with 1000.0 and unit s. By contrast, target_time
    * (field 33) uses 1.0 and is returned as a Long.
    */
   public Float getAutolapTime() {
      return getFieldFloatValue(AUTOLAP_TIME, 0, 65535);
   }

   /**
    * Field 22's definition names m as its unit and 100.0 as its factor. The separate
    * DisplayMeasure code in field 29 is read by getPoolLengthUnit, and nothing in this class links
    * the two values.
    */
   public Float getPoolLength() {
      return getFieldFloatValue(POOL_LENGTH, 0, 65535);
   }

   public AutolapTrigger getAutolapTrigger() {
      final Short val = getFieldShortValue(AUTOLAP_TRIGGER, 0, 65535);
      if (val == null) return null;
      return AutolapTrigger.getByValue(val);
   }

   /**
    * One of three fields decoded through DisplayMeasure; target_units (34) and
    * swim_pacing_alert_units (71) are the others.
    */
   public DisplayMeasure getPoolLengthUnit() {
      final Short val = getFieldShortValue(POOL_LENGTH_UNIT, 0, 65535);
      if (val == null) return null;
      return DisplayMeasure.getByValue(val);
   }

   public AutoPauseMode getAutopauseMode() {
      final Short val = getFieldShortValue(AUTOPAUSE_MODE, 0, 65535);
      if (val == null) return null;
      return AutoPauseMode.getByValue(val);
   }

   public ToggleValue getProximityAlertsEnabled() {
      final Short val = getFieldShortValue(PROXIMITY_ALERTS_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Float getAutopauseSpeed() {
      return getFieldFloatValue(AUTOPAUSE_SPEED, 0, 65535);
   }

   /**
    * Returns a RepCountMode, not a ToggleValue, because field 60 is defined with its own
    * REP_COUNT_ENABLED base type rather than BOOL.
    */
   public RepCountMode getRepcountEnabled() {
      final Short val = getFieldShortValue(REPCOUNT_ENABLED, 0, 65535);
      if (val == null) return null;
      return RepCountMode.getByValue(val);
   }

   public AutoScrollMode getAutoscroll() {
      final Short val = getFieldShortValue(AUTOSCROLL, 0, 65535);
      if (val == null) return null;
      return AutoScrollMode.getByValue(val);
   }

   /**
    * Raw UINT8 lane value with no enum conversion; null when the field is absent.
    */
   public Short getRunningTrackLane() {
      return getFieldShortValue(RUNNING_TRACK_LANE, 0, 65535);
   }

   public void setTimeDatePageEnabled(final ToggleValue val) {
      setFieldValue(TIME_DATE_PAGE_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Integer from a SINT32 field with unit ms, so negative values can come back. Its factor is
    * 1.0, so no Float conversion applies.
    */
   public Integer getSailPreRaceTimerTime() {
      return getFieldIntegerValue(SAIL_PRE_RACE_TIMER_TIME, 0, 65535);
   }

   public void setTrackNutritionConsumption(final ToggleValue val) {
      setFieldValue(TRACK_NUTRITION_CONSUMPTION, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getSegmentAlertsEnabled() {
      final Short val = getFieldShortValue(SEGMENT_ALERTS_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setUseLegacyWorkoutPage(final ToggleValue val) {
      setFieldValue(USE_LEGACY_WORKOUT_PAGE, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getSegmentAutoEffortEnabled() {
      final Short val = getFieldShortValue(SEGMENT_AUTO_EFFORT_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setVirtualpartnerAlert(final ToggleValue val) {
      setFieldValue(VIRTUAL_PARTNER_ALERT, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * The lookup type SegmentPageType differs in name from the SEGMENT_PAGE_TYPE base type in the
    * definition, but both describe field 56.
    */
   public SegmentPageType getSegmentPage() {
      final Short val = getFieldShortValue(SEGMENT_PAGE, 0, 65535);
      if (val == null) return null;
      return SegmentPageType.getByValue(val);
   }

   public void setVirtualpartnerOn(final ToggleValue val) {
      setFieldValue(VIRTUALPARTNER_ON, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getSegmentPageAutoPush() {
      final Short val = getFieldShortValue(SEGMENT_PAGE_AUTO_PUSH, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setVirtualracerAlert(final ToggleValue val) {
      setFieldValue(VIRTUAL_RACER_ALERT, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Decoded through SelfEvaluationMode.getByValue; field 93 carries BaseType.SELF_EVALUATION_MODE
    * in the static block.
    */
   public SelfEvaluationMode getSelfEvaluationMode() {
      final Short val = getFieldShortValue(SELF_EVALUATION_MODE, 0, 65535);
      if (val == null) return null;
      return SelfEvaluationMode.getByValue(val);
   }

   /**
    * Field 78 is defined with BaseType.CLIMB_PRO_DETECTION and read back through the
    * ClimbProDetection lookup.
    */
   public ClimbProDetection getClimbProDetectionMode() {
      final Short val = getFieldShortValue(CLIMB_PRO_DETECTION_MODE, 0, 65535);
      if (val == null) return null;
      return ClimbProDetection.getByValue(val);
   }

   public void setWorkoutAlertsEnabled(final ToggleValue val) {
      setFieldValue(WORKOUT_ALERTS_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getClimbProEnabled() {
      final Short val = getFieldShortValue(CLIMB_PRO_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Float from field 100, a UINT32 with 1000.0 and unit m/s. target_speed also uses 1000.0 and
    * m/s, but it is a UINT16.
    */
   public Float getSpeedProSpeedThreshold() {
      return getFieldFloatValue(SPEED_PRO_SPEED_THRESHOLD, 0, 65535);
   }

   /**
    * Float from UINT32 field 101 with 100.0 and unit m, the same pairing used by target_distance
    * and autolap_distance.
    */
   public Float getSpeedProDistanceThreshold() {
      return getFieldFloatValue(SPEED_PRO_DISTANCE_THRESHOLD, 0, 65535);
   }

   public ToggleValue getSpeedProEnabled() {
      final Short val = getFieldShortValue(SPEED_PRO_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getClimbProPageAutoPush() {
      final Short val = getFieldShortValue(CLIMB_PRO_PAGE_AUTO_PUSH, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * StaminaDisplayType decodes field 99, whose definition uses the longer
    * STAMINA_DURATION_DISPLAY_TYPE base type.
    */
   public StaminaDisplayType getStaminaDurationDisplayType() {
      final Short val = getFieldShortValue(STAMINA_DURATION_DISPLAY_TYPE, 0, 65535);
      if (val == null) return null;
      return StaminaDisplayType.getByValue(val);
   }

   public ToggleValue getClimbProShowDescents() {
      final Short val = getFieldShortValue(CLIMB_PRO_SHOW_DESCENTS, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getStrokeDetectionEnabled() {
      final Short val = getFieldShortValue(STROKE_DETECTION_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getClimbRouteStats() {
      final Short val = getFieldShortValue(CLIMB_ROUTE_STATS, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public DisplayMeasure getSwimPacingAlertUnits() {
      final Short val = getFieldShortValue(SWIM_PACING_ALERT_UNITS, 0, 65535);
      if (val == null) return null;
      return DisplayMeasure.getByValue(val);
   }

   public ToggleValue getCountdownStartEnabled() {
      final Short val = getFieldShortValue(COUNTDOWN_START_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Float from UINT32 field 31 with 100.0 and unit m. target_mode, target_speed, target_time and
    * target_units are separate fields that this method does not read.
    */
   public Float getTargetDistance() {
      return getFieldFloatValue(TARGET_DISTANCE, 0, 65535);
   }

   // Subfield 1 of data_recording_value (data_recording_distance)
   public Integer getDataRecordingValueMasked() {
      // Selector 1 picks data_recording_distance, which the static block maps to
      // data_recording_interval holding 2. For a message whose interval is 2, this is the view of
      // field 10 that matches it.
      return getFieldIntegerValue(DATA_RECORDING_VALUE, 0, 1);
   }

   public TargetMode getTargetMode() {
      final Short val = getFieldShortValue(TARGET_MODE, 0, 65535);
      if (val == null) return null;
      return TargetMode.getByValue(val);
   }

   public void setAutolapTrigger(final AutolapTrigger val) {
      setFieldValue(AUTOLAP_TRIGGER, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Field 9 is the field that the static block's addMap(9, ...) calls refer to. Under those
    * mappings a stored 1 selects the time subfield of data_recording_value and a stored 2 selects
    * the distance subfield.
    */
   public RecordTimeMode getDataRecordingInterval() {
      final Short val = getFieldShortValue(DATA_RECORDING_INTERVAL, 0, 65535);
      if (val == null) return null;
      return RecordTimeMode.getByValue(val);
   }

   public Float getTargetSpeed() {
      return getFieldFloatValue(TARGET_SPEED, 0, 65535);
   }

   /**
    * The Integer goes straight to setFieldValue, null included. Field 19 is a UINT16 with unit s,
    * and this class does no range check against 0 to 65535.
    */
   public void setAutoStartDelay(final Integer val) {
      setFieldValue(AUTO_START_DELAY, 0, val, 65535);
   }

   // Subfield 0 of data_recording_value (data_recording_time)
   public Integer getDataRecordingValueUnmasked() {
      // Selector 0 picks data_recording_time, the subfield the static block maps to
      // data_recording_interval holding 1.
      return getFieldIntegerValue(DATA_RECORDING_VALUE, 0, 0);
   }

   /**
    * Long because field 33 is the only UINT32 here with factor 1.0. Long covers its full unsigned
    * range; an Integer could not hold values above 2147483647.
    */
   public Long getTargetTime() {
      return getFieldLongValue(TARGET_TIME, 0, 65535);
   }

   /**
    * Passes the Float through unchanged, null included; any conversion to field 4's stored form
    * happens in the superclass.
    */
   public void setAutolapDistance(final Float val) {
      setFieldValue(AUTOLAP_DISTANCE, 0, val, 65535);
   }

   /**
    * Selector 65535 reads field 10 through its main definition rather than either subfield. All
    * three definitions of field 10 pass 1.0 and 0.0 and differ only in name and unit: none, s or
    * m.
    */
   public Integer getDataRecordingValue() {
      return getFieldIntegerValue(DATA_RECORDING_VALUE, 0, 65535);
   }

   public DisplayMeasure getTargetUnits() {
      final Short val = getFieldShortValue(TARGET_UNITS, 0, 65535);
      if (val == null) return null;
      return DisplayMeasure.getByValue(val);
   }

   /**
    * Integer semicircle value for field 6, written at index 0 with selector 65535, unconverted.
    */
   public void setAutolapPositionLong(final Integer val) {
      setFieldValue(AUTOLAP_POSITION_LONG, 0, val, 65535);
   }

   public ToggleValue getDefaultTrainingPages() {
      final Short val = getFieldShortValue(DEFAULT_TRAINING_PAGES, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getThreeDDistance() {
      final Short val = getFieldShortValue(THREE_D_DISTANCE, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setAutopauseSpeed(final Float val) {
      setFieldValue(AUTOPAUSE_SPEED, 0, val, 65535);
   }

   public ToggleValue getDisplayNauticalDistance() {
      final Short val = getFieldShortValue(DISPLAY_NAUTICAL_DISTANCE, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getThreeDSpeed() {
      final Short val = getFieldShortValue(THREE_D_SPEED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Same field number and index as the other two data_recording_value setters. Only the selector
    * differs: 1 names the distance definition.
    */
   public void setDataRecordingValueMasked(final Integer val) {
      setFieldValue(DATA_RECORDING_VALUE, 0, val, 1);
   }

   public ToggleValue getDisplayNauticalSpeed() {
      final Short val = getFieldShortValue(DISPLAY_NAUTICAL_SPEED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getTimeDatePageEnabled() {
      final Short val = getFieldShortValue(TIME_DATE_PAGE_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Selector 0 names the time subfield, which matches an interval of 1 under the static block's
    * mapping. Setting setDataRecordingInterval to match keeps field 9 and field 10 consistent for
    * readers that pick the subfield from field 9.
    */
   public void setDataRecordingValueUnmasked(final Integer val) {
      setFieldValue(DATA_RECORDING_VALUE, 0, val, 0);
   }

   public ToggleValue getDisplayPace() {
      final Short val = getFieldShortValue(DISPLAY_PACE, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * The only getter that converts through PowerMode.fromCode, and setTouchMode writes val.code
    * rather than val.value. Field 103 is defined with BaseType.ACTIVITY_TOUCH_MODE. Keep the
    * getter and setter on this same fromCode/code pair.
    */
   public PowerMode getTouchMode() {
      final Short val = getFieldShortValue(TOUCH_MODE, 0, 65535);
      if (val == null) return null;
      return PowerMode.fromCode(val);
   }

   /**
    * Writes field 10 through its main definition. Use the Masked or Unmasked setter to name a
    * specific subfield instead.
    */
   public void setDataRecordingValue(final Integer val) {
      setFieldValue(DATA_RECORDING_VALUE, 0, val, 65535);
   }

   public ToggleValue getEditWeightEnabled() {
      final Short val = getFieldShortValue(EDIT_WEIGHT_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public TouchSensitivityType getTouchSensitivity() {
      final Short val = getFieldShortValue(TOUCH_SENSITIVITY, 0, 65535);
      if (val == null) return null;
      return TouchSensitivityType.getByValue(val);
   }

   /**
    * UINT16 field 69 with unit mL and factor 1.0. The value is passed through without a range
    * check.
    */
   public void setHydrationBottleSize(final Integer val) {
      setFieldValue(HYDRATION_BOTTLE_SIZE, 0, val, 65535);
   }

   public ToggleValue getExtendedTimeoutEnabled() {
      final Short val = getFieldShortValue(EXTENDED_TIMEOUT_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getTrackNutritionConsumption() {
      final Short val = getFieldShortValue(TRACK_NUTRITION_CONSUMPTION, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * The Integer passes through unchanged. Field 254 is defined with BaseType.MESSAGE_INDEX and is
    * the first definition added in the static block.
    */
   public void setMessageIndex(final Integer val) {
      setFieldValue(MESSAGE_INDEX, 0, val, 65535);
   }

   public FlashlightActivation getFlashlightActivation() {
      final Short val = getFieldShortValue(FLASHLIGHT_ACTIVATION, 0, 65535);
      if (val == null) return null;
      return FlashlightActivation.getByValue(val);
   }

   public ToggleValue getUseLegacyWorkoutPage() {
      final Short val = getFieldShortValue(USE_LEGACY_WORKOUT_PAGE, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setTargetSpeed(final Float val) {
      setFieldValue(TARGET_SPEED, 0, val, 65535);
   }

   /**
    * The lookup type FlashlightColor reads field 98, whose definition uses
    * BaseType.FLASHLIGHT_STROBE_COLOR.
    */
   public FlashlightColor getFlashlightColor() {
      final Short val = getFieldShortValue(FLASHLIGHT_COLOR, 0, 65535);
      if (val == null) return null;
      return FlashlightColor.getByValue(val);
   }

   public ToggleValue getVirtualpartnerAlert() {
      final Short val = getFieldShortValue(VIRTUAL_PARTNER_ALERT, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Float for UINT16 field 2 with 1000.0 and unit m/s, passed through unchanged, null included.
    */
   public void setVirtualpartnerSpeed(final Float val) {
      setFieldValue(VIRTUALPARTNER_SPEED, 0, val, 65535);
   }

   /**
    * Field 96 is defined with BaseType.FLASHLIGHT_STROBE_MODE and read through
    * FlashlightStrobeMode.
    */
   public FlashlightStrobeMode getFlashlightMode() {
      final Short val = getFieldShortValue(FLASHLIGHT_MODE, 0, 65535);
      if (val == null) return null;
      return FlashlightStrobeMode.getByValue(val);
   }

   public ToggleValue getVirtualpartnerOn() {
      final Short val = getFieldShortValue(VIRTUALPARTNER_ON, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getAutoClimbEnabled() {
      final Short val = getFieldShortValue(AUTO_CLIMB_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Field 97 is defined with BaseType.FLASHLIGHT_STROBE_SPEED and read through
    * FlashlightStrobeSpeed.
    */
   public FlashlightStrobeSpeed getFlashlightSpeed() {
      final Short val = getFieldShortValue(FLASHLIGHT_SPEED, 0, 65535);
      if (val == null) return null;
      return FlashlightStrobeSpeed.getByValue(val);
   }

   public Float getVirtualpartnerSpeed() {
      return getFieldFloatValue(VIRTUALPARTNER_SPEED, 0, 65535);
   }

   public ToggleValue getAutoClimbInvertColors() {
      final Short val = getFieldShortValue(AUTO_CLIMB_INVERT_COLORS, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public FlightTimerMode getFlightTimer() {
      final Short val = getFieldShortValue(FLIGHT_TIMER, 0, 65535);
      if (val == null) return null;
      return FlightTimerMode.getByValue(val);
   }

   public ToggleValue getVirtualracerAlert() {
      final Short val = getFieldShortValue(VIRTUAL_RACER_ALERT, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setDefaultTrainingPages(final ToggleValue val) {
      setFieldValue(DEFAULT_TRAINING_PAGES, 0, Short.valueOf(val.value), 65535);
   }

   public GpsMode getGpsMode() {
      final Short val = getFieldShortValue(GPS_MODE, 0, 65535);
      if (val == null) return null;
      return GpsMode.getByValue(val);
   }

   public ToggleValue getVo2MaxEnable() {
      final Short val = getFieldShortValue(VO2_MAX_ENABLE, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getHrBroadcastEnabled() {
      final Short val = getFieldShortValue(HR_BROADCAST_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Raw UINT8 screen value with no enum conversion, unlike most settings near it.
    */
   public Short getAutoClimbRunScreen() {
      return getFieldShortValue(AUTO_CLIMB_RUN_SCREEN, 0, 65535);
   }

   public ToggleValue getWorkoutAlertsEnabled() {
      final Short val = getFieldShortValue(WORKOUT_ALERTS_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Short getAutoClimbSwitchTime() {
      return getFieldShortValue(AUTO_CLIMB_SWITCH_TIME, 0, 65535);
   }

   public ToggleValue getHrGaugePageEnabled() {
      final Short val = getFieldShortValue(HR_GAUGE_PAGE_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setDisplayPace(final ToggleValue val) {
      setFieldValue(DISPLAY_PACE, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Integer from UINT16 field 69 with unit mL; getHydrationPreferredUnits reads field 70
    * separately.
    */
   public Integer getHydrationBottleSize() {
      return getFieldIntegerValue(HYDRATION_BOTTLE_SIZE, 0, 65535);
   }

   public AutoFlyMode getAutoFly() {
      final Short val = getFieldShortValue(AUTO_FLY, 0, 65535);
      if (val == null) return null;
      return AutoFlyMode.getByValue(val);
   }

   public HydrationUnits getHydrationPreferredUnits() {
      final Short val = getFieldShortValue(HYDRATION_PREFERRED_UNITS, 0, 65535);
      if (val == null) return null;
      return HydrationUnits.getByValue(val);
   }

   public void setExtendedTimeoutEnabled(final ToggleValue val) {
      setFieldValue(EXTENDED_TIMEOUT_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getIncidentDetectionEnabled() {
      final Short val = getFieldShortValue(INCIDENT_DETECTION_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getAutoShutdown() {
      final Short val = getFieldShortValue(AUTO_SHUTDOWN, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getLapKeyEnabled() {
      final Short val = getFieldShortValue(LAP_KEY_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Whole seconds from UINT16 field 26. getAutoShutdown reads the separate on/off flag in field
    * 25.
    */
   public Integer getAutoShutdownTimePeriod() {
      return getFieldIntegerValue(AUTO_SHUTDOWN_TIME_PERIOD, 0, 65535);
   }

   public ToggleValue getLapKeyRest() {
      final Short val = getFieldShortValue(LAP_KEY_REST, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Integer getAutoStartDelay() {
      return getFieldIntegerValue(AUTO_START_DELAY, 0, 65535);
   }

   public ToggleValue getManualLapEnabled() {
      final Short val = getFieldShortValue(MANUAL_LAP_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public AutoStartMode getAutoStartMode() {
      final Short val = getFieldShortValue(AUTO_START_MODE, 0, 65535);
      if (val == null) return null;
      return AutoStartMode.getByValue(val);
   }

   /**
    * Reads field 254 at index 0 with selector 65535; null when the message carries no index.
    */
   public Integer getMessageIndex() {
      return getFieldIntegerValue(MESSAGE_INDEX, 0, 65535);
   }

   public ToggleValue getAutoStartPrompt() {
      final Short val = getFieldShortValue(AUTO_START_PROMPT, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getMusicPageEnabled() {
      final Short val = getFieldShortValue(MUSIC_PAGE_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setManualLapEnabled(final ToggleValue val) {
      setFieldValue(MANUAL_LAP_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getNearbySegmentsEnabled() {
      final Short val = getFieldShortValue(NEARBY_SEGMENTS_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setMusicPageEnabled(final ToggleValue val) {
      setFieldValue(MUSIC_PAGE_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public AutoStartTrigger getAutoStartTimerTrigger() {
      final Short val = getFieldShortValue(AUTO_START_TIMER_TRIGGER, 0, 65535);
      if (val == null) return null;
      return AutoStartTrigger.getByValue(val);
   }

   public void setNonZeroAvgCadence(final ToggleValue val) {
      setFieldValue(NON_ZERO_AVG_CADENCE, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Returns every value of field 73 at once through getFieldIntegerValues with selector 65535.
    * getAutolapPolylineLat gives the count of the same field without building the array.
    */
   public Integer[] getAutolapPolylineLatArray() {
      return getFieldIntegerValues(AUTOLAP_POLYLINE_LAT, 65535);
   }

   /**
    * The longitude array comes from field 74, separate from the latitudes in field 73. Nothing
    * here keeps the two lengths equal, so compare both counts before pairing entries by index.
    */
   public Integer[] getAutolapPolylineLongArray() {
      return getFieldIntegerValues(AUTOLAP_POLYLINE_LONG, 65535);
   }

   public void setSegmentAlertsEnabled(final ToggleValue val) {
      setFieldValue(SEGMENT_ALERTS_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setSegmentAutoEffortEnabled(final ToggleValue val) {
      setFieldValue(SEGMENT_AUTO_EFFORT_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setSegmentPageAutoPush(final ToggleValue val) {
      setFieldValue(SEGMENT_PAGE_AUTO_PUSH, 0, Short.valueOf(val.value), 65535);
   }

   public void setThreeDDistance(final ToggleValue val) {
      setFieldValue(THREE_D_DISTANCE, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getBreathworkVibEnabled() {
      final Short val = getFieldShortValue(BREATHWORK_VIB_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getBroadcastToStr3amup() {
      final Short val = getFieldShortValue(BROADCAST_TO_STR3AMUP, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Short from field 252, defined with BaseType.CHECKSUM. This class only stores and returns the
    * value and never computes one.
    */
   public Short getChecksum() {
      return getFieldShortValue(CHECKSUM, 0, 65535);
   }

   public ClimbGradingScale getClimbGradingScale() {
      final Short val = getFieldShortValue(CLIMB_GRADING_SCALE, 0, 65535);
      if (val == null) return null;
      return ClimbGradingScale.getByValue(val);
   }

   /**
    * Float from UINT32 field 90 with 100.0 and unit m.
    */
   public Float getClimbProClimbAlertDistance() {
      return getFieldFloatValue(CLIMB_PRO_CLIMB_ALERT_DISTANCE, 0, 65535);
   }

   public ToggleValue getClimbProClimbAlertEnabled() {
      final Short val = getFieldShortValue(CLIMB_PRO_CLIMB_ALERT_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Field 64 uses BaseType.DISPLAY_FIELD_EXTENDED, but no enum conversion is done here, so the
    * raw Integer code is returned.
    */
   public Integer getClimbProDisplayField() {
      return getFieldIntegerValue(CLIMB_PRO_DISPLAY_FIELD, 0, 65535);
   }

   public void setAutopauseMode(final AutoPauseMode val) {
      setFieldValue(AUTOPAUSE_MODE, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Long value for UINT32 field 33, passed through; nothing here checks the unsigned range.
    */
   public void setTargetTime(final Long val) {
      setFieldValue(TARGET_TIME, 0, val, 65535);
   }

   public void setAutolapPositionLat(final Integer val) {
      setFieldValue(AUTOLAP_POSITION_LAT, 0, val, 65535);
   }

   public void setAutoShutdown(final ToggleValue val) {
      setFieldValue(AUTO_SHUTDOWN, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoStartPrompt(final ToggleValue val) {
      setFieldValue(AUTO_START_PROMPT, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Short for UINT8 field 11, passed through unchanged with no range check.
    */
   public void setNumTrainingPages(final Short val) {
      setFieldValue(NUM_TRAINING_PAGES, 0, val, 65535);
   }

   public void setPoolLength(final Float val) {
      setFieldValue(POOL_LENGTH, 0, val, 65535);
   }

   public void setBroadcastToStr3amup(final ToggleValue val) {
      setFieldValue(BROADCAST_TO_STR3AMUP, 0, Short.valueOf(val.value), 65535);
   }

   public void setClimbProClimbAlertEnabled(final ToggleValue val) {
      setFieldValue(CLIMB_PRO_CLIMB_ALERT_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setTargetDistance(final Float val) {
      setFieldValue(TARGET_DISTANCE, 0, val, 65535);
   }

   public AltimeterSource getAltimeterSource() {
      final Short val = getFieldShortValue(ALTIMETER_SOURCE, 0, 65535);
      if (val == null) return null;
      return AltimeterSource.getByValue(val);
   }

   public Short getAutoClimbClimbScreen() {
      return getFieldShortValue(AUTO_CLIMB_CLIMB_SCREEN, 0, 65535);
   }

   public AutoClimbMode getAutoClimbMode() {
      final Short val = getFieldShortValue(AUTO_CLIMB_MODE, 0, 65535);
      if (val == null) return null;
      return AutoClimbMode.getByValue(val);
   }

   public void setDisplayNauticalDistance(final ToggleValue val) {
      setFieldValue(DISPLAY_NAUTICAL_DISTANCE, 0, Short.valueOf(val.value), 65535);
   }

   public void setDisplayNauticalSpeed(final ToggleValue val) {
      setFieldValue(DISPLAY_NAUTICAL_SPEED, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Float from SINT32 field 41 with the largest factor in the table, 100000.0, and unit m/s.
    * Being signed, it can come back negative.
    */
   public Float getAutoClimbTargetRate() {
      return getFieldFloatValue(AUTO_CLIMB_TARGET_RATE, 0, 65535);
   }

   public ToggleValue getAutoRestEnabled() {
      final Short val = getFieldShortValue(AUTO_REST_ENABLED, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setHrGaugePageEnabled(final ToggleValue val) {
      setFieldValue(HR_GAUGE_PAGE_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setIncidentDetectionEnabled(final ToggleValue val) {
      setFieldValue(INCIDENT_DETECTION_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getAutoStartTimer() {
      final Short val = getFieldShortValue(AUTO_START_TIMER, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   /**
    * Changing field 9 changes which data_recording_value subfield the addMap entries match. Set it
    * alongside data_recording_value so both agree.
    */
   public void setDataRecordingInterval(final RecordTimeMode val) {
      setFieldValue(DATA_RECORDING_INTERVAL, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbClimbScreen(final Short val) {
      setFieldValue(AUTO_CLIMB_CLIMB_SCREEN, 0, val, 65535);
   }

   public void setTargetUnits(final DisplayMeasure val) {
      setFieldValue(TARGET_UNITS, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbSwitchTime(final Short val) {
      setFieldValue(AUTO_CLIMB_SWITCH_TIME, 0, val, 65535);
   }

   public void setClimbProDisplayField(final Integer val) {
      setFieldValue(CLIMB_PRO_DISPLAY_FIELD, 0, val, 65535);
   }

   public void setAutoStartTimer(final ToggleValue val) {
      setFieldValue(AUTO_START_TIMER, 0, Short.valueOf(val.value), 65535);
   }

   public void setBreathworkVibEnabled(final ToggleValue val) {
      setFieldValue(BREATHWORK_VIB_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setSpeedProDistanceThreshold(final Float val) {
      setFieldValue(SPEED_PRO_DISTANCE_THRESHOLD, 0, val, 65535);
   }

   public void setSpeedProSpeedThreshold(final Float val) {
      setFieldValue(SPEED_PRO_SPEED_THRESHOLD, 0, val, 65535);
   }

   public void setClimbProEnabled(final ToggleValue val) {
      setFieldValue(CLIMB_PRO_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setSailPreRaceTimerTime(final Integer val) {
      setFieldValue(SAIL_PRE_RACE_TIMER_TIME, 0, val, 65535);
   }

   public void setAutoscroll(final AutoScrollMode val) {
      setFieldValue(AUTOSCROLL, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbInvertColors(final ToggleValue val) {
      setFieldValue(AUTO_CLIMB_INVERT_COLORS, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbRunScreen(final Short val) {
      setFieldValue(AUTO_CLIMB_RUN_SCREEN, 0, val, 65535);
   }

   public void setAutolapTime(final Float val) {
      setFieldValue(AUTOLAP_TIME, 0, val, 65535);
   }

   /**
    * Writes the raw Short into field 252; no checksum is derived here.
    */
   public void setChecksum(final Short val) {
      setFieldValue(CHECKSUM, 0, val, 65535);
   }

   public void setClimbProClimbAlertDistance(final Float val) {
      setFieldValue(CLIMB_PRO_CLIMB_ALERT_DISTANCE, 0, val, 65535);
   }

   public void setRunningTrackLane(final Short val) {
      setFieldValue(RUNNING_TRACK_LANE, 0, val, 65535);
   }

   public void setClimbProShowDescents(final ToggleValue val) {
      setFieldValue(CLIMB_PRO_SHOW_DESCENTS, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoStartMode(final AutoStartMode val) {
      setFieldValue(AUTO_START_MODE, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoStartTimerSpeed(final Float val) {
      setFieldValue(AUTO_START_TIMER_SPEED, 0, val, 65535);
   }

   public void setAutoRestEnabled(final ToggleValue val) {
      setFieldValue(AUTO_REST_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setSpeedProEnabled(final ToggleValue val) {
      setFieldValue(SPEED_PRO_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setStrokeDetectionEnabled(final ToggleValue val) {
      setFieldValue(STROKE_DETECTION_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setThreeDSpeed(final ToggleValue val) {
      setFieldValue(THREE_D_SPEED, 0, Short.valueOf(val.value), 65535);
   }

   public void setVo2MaxEnable(final ToggleValue val) {
      setFieldValue(VO2_MAX_ENABLE, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoShutdownTimePeriod(final Integer val) {
      setFieldValue(AUTO_SHUTDOWN_TIME_PERIOD, 0, val, 65535);
   }

   public void setSwimPacingAlertUnits(final DisplayMeasure val) {
      setFieldValue(SWIM_PACING_ALERT_UNITS, 0, Short.valueOf(val.value), 65535);
   }

   public void setClimbRouteStats(final ToggleValue val) {
      setFieldValue(CLIMB_ROUTE_STATS, 0, Short.valueOf(val.value), 65535);
   }

   public void setCountdownStartEnabled(final ToggleValue val) {
      setFieldValue(COUNTDOWN_START_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setEditWeightEnabled(final ToggleValue val) {
      setFieldValue(EDIT_WEIGHT_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setHrBroadcastEnabled(final ToggleValue val) {
      setFieldValue(HR_BROADCAST_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setLapKeyEnabled(final ToggleValue val) {
      setFieldValue(LAP_KEY_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Reads element i of field 73. i goes straight to the helper with no bounds check in this
    * class; getAutolapPolylineLat gives the count.
    */
   public Integer getAutolapPolylineLatAt(final int i) {
      return getFieldIntegerValue(AUTOLAP_POLYLINE_LAT, i, 65535);
   }

   public void setGpsMode(final GpsMode val) {
      setFieldValue(GPS_MODE, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Writes element i of field 74 with selector 65535. The latitude counterpart is
    * setAutolapPolylineLat.
    */
   public void setAutolapPolylineLongAt(final int i, final Integer val) {
      setFieldValue(AUTOLAP_POLYLINE_LONG, i, val, 65535);
   }

   public void setNutritionHydrationPromptMinimumDuration(final Integer val) {
      setFieldValue(NUTRITION_HYDRATION_PROMPT_MINIMUM_DURATION, 0, val, 65535);
   }

   public void setLapKeyRest(final ToggleValue val) {
      setFieldValue(LAP_KEY_REST, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Reads element i of field 74 with no bounds check here; the longitude count comes from
    * getAutolapPolylineLong.
    */
   public Integer getAutolapPolylineLongAt(final int i) {
      return getFieldIntegerValue(AUTOLAP_POLYLINE_LONG, i, 65535);
   }

   public void setPoolLengthUnit(final DisplayMeasure val) {
      setFieldValue(POOL_LENGTH_UNIT, 0, Short.valueOf(val.value), 65535);
   }

   public void setClimbProPageAutoPush(final ToggleValue val) {
      setFieldValue(CLIMB_PRO_PAGE_AUTO_PUSH, 0, Short.valueOf(val.value), 65535);
   }

   public void setTargetMode(final TargetMode val) {
      setFieldValue(TARGET_MODE, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbEnabled(final ToggleValue val) {
      setFieldValue(AUTO_CLIMB_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbTargetRate(final Float val) {
      setFieldValue(AUTO_CLIMB_TARGET_RATE, 0, val, 65535);
   }

   public void setAltimeterSource(final AltimeterSource val) {
      setFieldValue(ALTIMETER_SOURCE, 0, Short.valueOf(val.value), 65535);
   }

   public void setFlightTimer(final FlightTimerMode val) {
      setFieldValue(FLIGHT_TIMER, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoFly(final AutoFlyMode val) {
      setFieldValue(AUTO_FLY, 0, Short.valueOf(val.value), 65535);
   }

   public void setSegmentPage(final SegmentPageType val) {
      setFieldValue(SEGMENT_PAGE, 0, Short.valueOf(val.value), 65535);
   }

   public void setRepcountEnabled(final RepCountMode val) {
      setFieldValue(REPCOUNT_ENABLED, 0, Short.valueOf(val.value), 65535);
   }

   public void setTouchSensitivity(final TouchSensitivityType val) {
      setFieldValue(TOUCH_SENSITIVITY, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbMode(final AutoClimbMode val) {
      setFieldValue(AUTO_CLIMB_MODE, 0, Short.valueOf(val.value), 65535);
   }

   public void setHydrationPreferredUnits(final HydrationUnits val) {
      setFieldValue(HYDRATION_PREFERRED_UNITS, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Element setter for field 73 taking an index despite lacking the At suffix; i is passed
    * straight to setFieldValue.
    */
   public void setAutolapPolylineLat(final int i, final Integer val) {
      setFieldValue(AUTOLAP_POLYLINE_LAT, i, val, 65535);
   }

   public void setAutoStartTimerTrigger(final AutoStartTrigger val) {
      setFieldValue(AUTO_START_TIMER_TRIGGER, 0, Short.valueOf(val.value), 65535);
   }

   public void setClimbProDetectionMode(final ClimbProDetection val) {
      setFieldValue(CLIMB_PRO_DETECTION_MODE, 0, Short.valueOf(val.value), 65535);
   }

   public void setClimbGradingScale(final ClimbGradingScale val) {
      setFieldValue(CLIMB_GRADING_SCALE, 0, Short.valueOf(val.value), 65535);
   }

   public void setSelfEvaluationMode(final SelfEvaluationMode val) {
      setFieldValue(SELF_EVALUATION_MODE, 0, Short.valueOf(val.value), 65535);
   }

   public void setFlashlightActivation(final FlashlightActivation val) {
      setFieldValue(FLASHLIGHT_ACTIVATION, 0, Short.valueOf(val.value), 65535);
   }

   public void setFlashlightMode(final FlashlightStrobeMode val) {
      setFieldValue(FLASHLIGHT_MODE, 0, Short.valueOf(val.value), 65535);
   }

   public void setFlashlightSpeed(final FlashlightStrobeSpeed val) {
      setFieldValue(FLASHLIGHT_SPEED, 0, Short.valueOf(val.value), 65535);
   }

   public void setFlashlightColor(final FlashlightColor val) {
      setFieldValue(FLASHLIGHT_COLOR, 0, Short.valueOf(val.value), 65535);
   }

   public void setStaminaDurationDisplayType(final StaminaDisplayType val) {
      setFieldValue(STAMINA_DURATION_DISPLAY_TYPE, 0, Short.valueOf(val.value), 65535);
   }

   /**
    * Writes val.code, not val.value, to pair with the fromCode conversion in getTouchMode. A null
    * val throws NullPointerException.
    */
   public void setTouchMode(final PowerMode val) {
      setFieldValue(TOUCH_MODE, 0, Short.valueOf(val.code), 65535);
   }

   /**
    * Byte for field 251, defined with BaseType.BYTE, passed through unchanged.
    */
   public void setPad(final Byte val) {
      setFieldValue(PAD, 0, val, 65535);
   }

   static {
      // Runs once, when the class is initialized. Java runs static initializers in source order,
      // so TRAINING_SETTINGS is already assigned; moving this block above that field would make
      // these calls hit null. Definitions are appended in ascending field-number order, except
      // that message_index comes first and checksum precedes pad. Each list position matters for
      // fields.get(10) below.
      TRAINING_SETTINGS.addField(new FieldDefinition("message_index", MESSAGE_INDEX, 132, 1.0, 0.0, "", false, BaseType.MESSAGE_INDEX));
      TRAINING_SETTINGS.addField(new FieldDefinition("virtualpartner_on", VIRTUALPARTNER_ON, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // Field 2 is defined with 1000.0 and unit m/s, which is why getVirtualpartnerSpeed returns a
      // Float.
      TRAINING_SETTINGS.addField(new FieldDefinition("virtualpartner_speed", VIRTUALPARTNER_SPEED, 132, 1000.0, 0.0, "m/s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_trigger", AUTOLAP_TRIGGER, 0, 1.0, 0.0, "", false, BaseType.AUTOLAP_TRIGGER));
      // UINT32 distance field with 100.0 and unit m, read as a Float by getAutolapDistance.
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_distance", AUTOLAP_DISTANCE, 134, 100.0, 0.0, "m", false, BaseType.UINT32));
      // The two autolap position fields name semicircles as their unit, unlike the polyline fields
      // 73 and 74, whose unit string is empty.
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_position_lat", AUTOLAP_POSITION_LAT, 133, 1.0, 0.0, "semicircles", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_position_long", AUTOLAP_POSITION_LONG, 133, 1.0, 0.0, "semicircles", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("autopause_mode", AUTOPAUSE_MODE, 0, 1.0, 0.0, "", false, BaseType.AUTO_PAUSE));
      TRAINING_SETTINGS.addField(new FieldDefinition("autopause_speed", AUTOPAUSE_SPEED, 132, 1000.0, 0.0, "m/s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("data_recording_interval", DATA_RECORDING_INTERVAL, 0, 1.0, 0.0, "", false, BaseType.RECORD_TIME));
      // This is the eleventh addField call, so the definition lands at list position 10. The
      // fields.get(10) calls below reach it only because of that position; inserting a definition
      // earlier would make them modify a different field.
      TRAINING_SETTINGS.addField(new FieldDefinition("data_recording_value", DATA_RECORDING_VALUE, 132, 1.0, 0.0, "", false, BaseType.UINT16));
      // data_recording_value is read as time or distance depending on data_recording_interval (field 9)
      TRAINING_SETTINGS.fields.get(10).subFields.add(new SubFieldDefinition("data_recording_time", 132, 1.0, 0.0, "s"));
      // get(0) reaches the time subfield only because it was added first on the line above.
      // addMap(9, 1L) ties it to field 9 holding 1, and selector 0 in the Unmasked accessors names
      // it.
      TRAINING_SETTINGS.fields.get(10).subFields.get(0).addMap(9, 1L);
      // A second add puts distance at subfield position 1, matching selector 1 in the Masked
      // accessors. Swapping the two adds would swap what those accessors read.
      TRAINING_SETTINGS.fields.get(10).subFields.add(new SubFieldDefinition("data_recording_distance", 132, 1.0, 0.0, "m"));
      // get(1) is the distance subfield just added; it applies when field 9 holds 2.
      TRAINING_SETTINGS.fields.get(10).subFields.get(1).addMap(9, 2L);
      // UINT8 with factor 1.0, read back as a Short by getNumTrainingPages.
      TRAINING_SETTINGS.addField(new FieldDefinition("num_training_pages", NUM_TRAINING_PAGES, 2, 1.0, 0.0, "", false, BaseType.UINT8));
      TRAINING_SETTINGS.addField(new FieldDefinition("non_zero_avg_power", NON_ZERO_AVG_POWER, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("non_zero_avg_cadence", NON_ZERO_AVG_CADENCE, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("display_pace", DISPLAY_PACE, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("autoscroll", AUTOSCROLL, 0, 1.0, 0.0, "", false, BaseType.AUTOSCROLL));
      TRAINING_SETTINGS.addField(new FieldDefinition("default_training_pages", DEFAULT_TRAINING_PAGES, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_prompt", AUTO_START_PROMPT, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_mode", AUTO_START_MODE, 0, 1.0, 0.0, "", false, BaseType.AUTO_START));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_delay", AUTO_START_DELAY, 132, 1.0, 0.0, "s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("virtualpartner_alert", VIRTUAL_PARTNER_ALERT, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("virtualracer_alert", VIRTUAL_RACER_ALERT, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // UINT16 with 100.0 and unit m, read as a Float by getPoolLength.
      TRAINING_SETTINGS.addField(new FieldDefinition("pool_length", POOL_LENGTH, 132, 100.0, 0.0, "m", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("manual_lap_enabled", MANUAL_LAP_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("extended_timeout_enabled", EXTENDED_TIMEOUT_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_shutdown", AUTO_SHUTDOWN, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_shutdown_time_period", AUTO_SHUTDOWN_TIME_PERIOD, 132, 1.0, 0.0, "s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("gps_mode", GPS_MODE, 0, 1.0, 0.0, "", false, BaseType.GPS_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("stroke_detection_enabled", STROKE_DETECTION_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("pool_length_unit", POOL_LENGTH_UNIT, 0, 1.0, 0.0, "", false, BaseType.DISPLAY_MEASURE));
      TRAINING_SETTINGS.addField(new FieldDefinition("target_mode", TARGET_MODE, 0, 1.0, 0.0, "", false, BaseType.TARGET_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("target_distance", TARGET_DISTANCE, 134, 100.0, 0.0, "m", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("target_speed", TARGET_SPEED, 132, 1000.0, 0.0, "m/s", false, BaseType.UINT16));
      // The one UINT32 definition with factor 1.0, hence the Long getter and setter.
      TRAINING_SETTINGS.addField(new FieldDefinition("target_time", TARGET_TIME, 134, 1.0, 0.0, "s", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("target_units", TARGET_UNITS, 0, 1.0, 0.0, "", false, BaseType.DISPLAY_MEASURE));
      TRAINING_SETTINGS.addField(new FieldDefinition("three_d_speed", THREE_D_SPEED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("three_d_distance", THREE_D_DISTANCE, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_enabled", AUTO_CLIMB_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_run_screen", AUTO_CLIMB_RUN_SCREEN, 2, 1.0, 0.0, "", false, BaseType.UINT8));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_climb_screen", AUTO_CLIMB_CLIMB_SCREEN, 2, 1.0, 0.0, "", false, BaseType.UINT8));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_invert_colors", AUTO_CLIMB_INVERT_COLORS, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // SINT32 with 100000.0 and unit m/s, the largest factor in the table.
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_target_rate", AUTO_CLIMB_TARGET_RATE, 133, 100000.0, 0.0, "m/s", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_switch_time", AUTO_CLIMB_SWITCH_TIME, 2, 1.0, 0.0, "s", false, BaseType.UINT8));
      TRAINING_SETTINGS.addField(new FieldDefinition("display_nautical_distance", DISPLAY_NAUTICAL_DISTANCE, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("display_nautical_speed", DISPLAY_NAUTICAL_SPEED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("altimeter_source", ALTIMETER_SOURCE, 0, 1.0, 0.0, "", false, BaseType.ALTIMETER_SOURCE));
      TRAINING_SETTINGS.addField(new FieldDefinition("lap_key_enabled", LAP_KEY_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("flight_timer", FLIGHT_TIMER, 0, 1.0, 0.0, "", false, BaseType.FLIGHT_TIMER));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_fly", AUTO_FLY, 0, 1.0, 0.0, "", false, BaseType.AUTO_FLY));
      TRAINING_SETTINGS.addField(new FieldDefinition("time_date_page_enabled", TIME_DATE_PAGE_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("workout_alerts_enabled", WORKOUT_ALERTS_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_timer", AUTO_START_TIMER, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_timer_speed", AUTO_START_TIMER_SPEED, 132, 1000.0, 0.0, "m/s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("segment_alerts_enabled", SEGMENT_ALERTS_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // UINT32 with 1000.0 and unit s, read as a Float by getAutolapTime.
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_time", AUTOLAP_TIME, 134, 1000.0, 0.0, "s", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("proximity_alerts_enabled", PROXIMITY_ALERTS_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("segment_page", SEGMENT_PAGE, 0, 1.0, 0.0, "", false, BaseType.SEGMENT_PAGE_TYPE));
      TRAINING_SETTINGS.addField(new FieldDefinition("countdown_start_enabled", COUNTDOWN_START_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("segment_page_auto_push", SEGMENT_PAGE_AUTO_PUSH, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("nearby_segments_enabled", NEARBY_SEGMENTS_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("repcount_enabled", REPCOUNT_ENABLED, 0, 1.0, 0.0, "", false, BaseType.REP_COUNT_ENABLED));
      TRAINING_SETTINGS.addField(new FieldDefinition("touch_sensitivity", TOUCH_SENSITIVITY, 0, 1.0, 0.0, "", false, BaseType.TOUCH_SENSITIVITY_TYPE));
      TRAINING_SETTINGS.addField(new FieldDefinition("segment_auto_effort_enabled", SEGMENT_AUTO_EFFORT_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_enabled", CLIMB_PRO_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // Extended display field type, exposed as a raw Integer by its accessors.
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_display_field", CLIMB_PRO_DISPLAY_FIELD, 132, 1.0, 0.0, "", false, BaseType.DISPLAY_FIELD_EXTENDED));
      TRAINING_SETTINGS.addField(new FieldDefinition("edit_weight_enabled", EDIT_WEIGHT_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_mode", AUTO_CLIMB_MODE, 0, 1.0, 0.0, "", false, BaseType.AUTO_CLIMB_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("track_nutrition_consumption", TRACK_NUTRITION_CONSUMPTION, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // Signed 32-bit value in ms; the getter returns an Integer, so negatives come through.
      TRAINING_SETTINGS.addField(new FieldDefinition("sail_pre_race_timer_time", SAIL_PRE_RACE_TIMER_TIME, 133, 1.0, 0.0, "ms", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("hydration_bottle_size", HYDRATION_BOTTLE_SIZE, 132, 1.0, 0.0, "mL", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("hydration_preferred_units", HYDRATION_PREFERRED_UNITS, 0, 1.0, 0.0, "", false, BaseType.HYDRATION_UNITS));
      TRAINING_SETTINGS.addField(new FieldDefinition("swim_pacing_alert_units", SWIM_PACING_ALERT_UNITS, 0, 1.0, 0.0, "", false, BaseType.DISPLAY_MEASURE));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_rest_enabled", AUTO_REST_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // Polyline coordinates are multi-valued and reached by index or as whole arrays through the
      // accessors above.
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_polyline_lat", AUTOLAP_POLYLINE_LAT, 133, 1.0, 0.0, "", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_polyline_long", AUTOLAP_POLYLINE_LONG, 133, 1.0, 0.0, "", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_timer_trigger", AUTO_START_TIMER_TRIGGER, 0, 1.0, 0.0, "", false, BaseType.AUTO_START_TIMER_TRIGGER));
      TRAINING_SETTINGS.addField(new FieldDefinition("incident_detection_enabled", INCIDENT_DETECTION_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("use_legacy_workout_page", USE_LEGACY_WORKOUT_PAGE, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_detection_mode", CLIMB_PRO_DETECTION_MODE, 0, 1.0, 0.0, "", false, BaseType.CLIMB_PRO_DETECTION));
      TRAINING_SETTINGS.addField(new FieldDefinition("breathwork_vib_enabled", BREATHWORK_VIB_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("nutrition_hydration_prompt_minimum_duration", NUTRITION_HYDRATION_PROMPT_MINIMUM_DURATION, 132, 1.0, 0.0, "s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_route_stats", CLIMB_ROUTE_STATS, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_grading_scale", CLIMB_GRADING_SCALE, 0, 1.0, 0.0, "", false, BaseType.CLIMB_GRADING_SCALE));
      TRAINING_SETTINGS.addField(new FieldDefinition("vo2_max_enable", VO2_MAX_ENABLE, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_page_auto_push", CLIMB_PRO_PAGE_AUTO_PUSH, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("lap_key_rest", LAP_KEY_REST, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("running_track_lane", RUNNING_TRACK_LANE, 2, 1.0, 0.0, "", false, BaseType.UINT8));
      TRAINING_SETTINGS.addField(new FieldDefinition("hr_broadcast_enabled", HR_BROADCAST_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("broadcast_to_str3amup", BROADCAST_TO_STR3AMUP, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_climb_alert_enabled", CLIMB_PRO_CLIMB_ALERT_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // UINT32 distance with 100.0 and unit m, read as a Float by getClimbProClimbAlertDistance.
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_climb_alert_distance", CLIMB_PRO_CLIMB_ALERT_DISTANCE, 134, 100.0, 0.0, "m", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("hr_gauge_page_enabled", HR_GAUGE_PAGE_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("music_page_enabled", MUSIC_PAGE_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("self_evaluation_mode", SELF_EVALUATION_MODE, 0, 1.0, 0.0, "", false, BaseType.SELF_EVALUATION_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_show_descents", CLIMB_PRO_SHOW_DESCENTS, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("flashlight_activation", FLASHLIGHT_ACTIVATION, 0, 1.0, 0.0, "", false, BaseType.FLASHLIGHT_ACTIVATION));
      TRAINING_SETTINGS.addField(new FieldDefinition("flashlight_mode", FLASHLIGHT_MODE, 0, 1.0, 0.0, "", false, BaseType.FLASHLIGHT_STROBE_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("flashlight_speed", FLASHLIGHT_SPEED, 0, 1.0, 0.0, "", false, BaseType.FLASHLIGHT_STROBE_SPEED));
      TRAINING_SETTINGS.addField(new FieldDefinition("flashlight_color", FLASHLIGHT_COLOR, 0, 1.0, 0.0, "", false, BaseType.FLASHLIGHT_STROBE_COLOR));
      TRAINING_SETTINGS.addField(new FieldDefinition("stamina_duration_display_type", STAMINA_DURATION_DISPLAY_TYPE, 0, 1.0, 0.0, "", false, BaseType.STAMINA_DURATION_DISPLAY_TYPE));
      // Both speed_pro thresholds are UINT32, with 1000.0 for m/s and 100.0 for m.
      TRAINING_SETTINGS.addField(new FieldDefinition("speed_pro_speed_threshold", SPEED_PRO_SPEED_THRESHOLD, 134, 1000.0, 0.0, "m/s", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("speed_pro_distance_threshold", SPEED_PRO_DISTANCE_THRESHOLD, 134, 100.0, 0.0, "m", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("speed_pro_enabled", SPEED_PRO_ENABLED, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // ACTIVITY_TOUCH_MODE base type for field 103, decoded through PowerMode rather than a
      // getByValue lookup.
      TRAINING_SETTINGS.addField(new FieldDefinition("touch_mode", TOUCH_MODE, 0, 1.0, 0.0, "", false, BaseType.ACTIVITY_TOUCH_MODE));
      // Added after field 103 and before pad, so these two trail the ascending order of the table.
      TRAINING_SETTINGS.addField(new FieldDefinition("checksum", CHECKSUM, 2, 1.0, 0.0, "", false, BaseType.CHECKSUM));
      // Last definition: field 251 with BaseType.BYTE, exposed through the only Byte accessors in
      // the class.
      TRAINING_SETTINGS.addField(new FieldDefinition("pad", PAD, 13, 1.0, 0.0, "", false, BaseType.BYTE));
   }
}
