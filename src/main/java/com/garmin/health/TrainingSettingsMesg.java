package com.garmin.health;

import com.garmin.health.FitTypes.BaseType;

/**
 * This is the typed view of the training_settings message, number 13. Each accessor passes the
 * field number, an element index (0 for single-value fields) and 65535 for the main field. Only
 * the data_recording_value subfield accessors pass 0 or 1 in that last place.
 */
public class TrainingSettingsMesg extends FitMessage {
   /**
    * The accessors and FieldDefinitions repeat these numbers as literals instead of using the
    * constants. A number changed here must also change in its getter, setter and static-block
    * definition, or they will disagree.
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
   public static final int MESSAGE_INDEX = 254;
   public static final int AUTO_START_TIMER_SPEED = 52;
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
    * This is the profile template for message 13, filled once by the static block when the class
    * loads. Keep it declared above that block, because Java runs static initializers in textual
    * order. The 13 here must match the 13 passed to the factory in the default constructor.
    */
   protected static final FitMessage TRAINING_SETTINGS = new FitMessage("training_settings", 13);

   public TrainingSettingsMesg() {
      // This builds a fresh message with the same number 13 that the template uses.
      super(MesgNum.createMesg(13));
   }

   public TrainingSettingsMesg(final FitMessage mesg) {
      // This wraps an already decoded message. Nothing here checks that its number is 13.
      super(mesg);
   }

   public Float getAutoStartTimerSpeed() {
      // This is UINT16 at scale 1000, so a stored 2500 is 2.5 m/s, and the range tops out near
      // 65.5 m/s.
      return getFieldFloatValue(52, 0, 65535);
   }

   public ToggleValue getNonZeroAvgCadence() {
      final Short val = getFieldShortValue(13, 0, 65535);
      // An absent field returns null here, before anything reaches getByValue. Every enum and
      // ToggleValue getter follows this pattern, so callers must handle null.
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setNearbySegmentsEnabled(final ToggleValue val) {
      // Enum and ToggleValue setters dereference val.value, so a null argument throws
      // NullPointerException. None of these setters can clear a field.
      setFieldValue(59, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getNonZeroAvgPower() {
      final Short val = getFieldShortValue(12, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Float getAutolapDistance() {
      // With scale 100, a stored 150000 stands for 1500.0 m. A Float keeps about seven significant
      // digits, so a distance like 123456.78 m comes back only approximately.
      return getFieldFloatValue(4, 0, 65535);
   }

   public int getAutolapPolylineLat() {
      // This returns how many elements field 73 holds, not a latitude. Read the values with
      // getAutolapPolylineLatArray or getAutolapPolylineLatAt.
      return getNumFieldValues(73, 65535);
   }

   public void setNonZeroAvgPower(final ToggleValue val) {
      setFieldValue(12, 0, Short.valueOf(val.value), 65535);
   }

   public int getAutolapPolylineLong() {
      // This returns the element count of field 74, not a longitude. Use
      // getAutolapPolylineLongArray or getAutolapPolylineLongAt for the values.
      return getNumFieldValues(74, 65535);
   }

   public void setProximityAlertsEnabled(final ToggleValue val) {
      setFieldValue(55, 0, Short.valueOf(val.value), 65535);
   }

   public Short getNumTrainingPages() {
      // num_training_pages is UINT8 and comes back as a Short, holding 0 to 255.
      return getFieldShortValue(11, 0, 65535);
   }

   public Integer getAutolapPositionLat() {
      // The value is in semicircles, where 2^31 semicircles make 180 degrees, so degrees = value ×
      // 180 / 2^31. For example, 1073741824 is 90°.
      return getFieldIntegerValue(5, 0, 65535);
   }

   public Integer getNutritionHydrationPromptMinimumDuration() {
      // This returns an Integer because a UINT16 value in seconds reaches 65535, past Java short's
      // 32767.
      return getFieldIntegerValue(80, 0, 65535);
   }

   public Integer getAutolapPositionLong() {
      // This is also in semicircles, so -1073741824 is -90° of longitude. The signed type covers
      // both hemispheres.
      return getFieldIntegerValue(6, 0, 65535);
   }

   public Byte getPad() {
      // pad is the only field defined with base type 13 and BaseType.BYTE, and it is read as a
      // Byte.
      return getFieldByteValue(251, 0, 65535);
   }

   public Float getAutolapTime() {
      // At scale 1000, a stored 90000 is 90.0 s, which is millisecond resolution.
      return getFieldFloatValue(54, 0, 65535);
   }

   public Float getPoolLength() {
      // At scale 100, a stored 2500 is a 25.0 m pool.
      return getFieldFloatValue(22, 0, 65535);
   }

   public AutolapTrigger getAutolapTrigger() {
      final Short val = getFieldShortValue(3, 0, 65535);
      if (val == null) return null;
      return AutolapTrigger.getByValue(val);
   }

   public DisplayMeasure getPoolLengthUnit() {
      final Short val = getFieldShortValue(29, 0, 65535);
      if (val == null) return null;
      return DisplayMeasure.getByValue(val);
   }

   public AutoPauseMode getAutopauseMode() {
      final Short val = getFieldShortValue(7, 0, 65535);
      if (val == null) return null;
      return AutoPauseMode.getByValue(val);
   }

   public ToggleValue getProximityAlertsEnabled() {
      final Short val = getFieldShortValue(55, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Float getAutopauseSpeed() {
      // At scale 1000, a stored 500 is an autopause speed of 0.5 m/s.
      return getFieldFloatValue(8, 0, 65535);
   }

   public RepCountMode getRepcountEnabled() {
      final Short val = getFieldShortValue(60, 0, 65535);
      if (val == null) return null;
      return RepCountMode.getByValue(val);
   }

   public AutoScrollMode getAutoscroll() {
      final Short val = getFieldShortValue(15, 0, 65535);
      if (val == null) return null;
      return AutoScrollMode.getByValue(val);
   }

   public Short getRunningTrackLane() {
      // This returns a Short because a UINT8 lane number can reach 255, past Java byte's 127.
      return getFieldShortValue(86, 0, 65535);
   }

   public void setTimeDatePageEnabled(final ToggleValue val) {
      setFieldValue(49, 0, Short.valueOf(val.value), 65535);
   }

   public Integer getSailPreRaceTimerTime() {
      // This is in milliseconds, so 300000 is five minutes. The SINT32 type fits it in an Integer
      // and admits negative values.
      return getFieldIntegerValue(68, 0, 65535);
   }

   public void setTrackNutritionConsumption(final ToggleValue val) {
      setFieldValue(67, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getSegmentAlertsEnabled() {
      final Short val = getFieldShortValue(53, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setUseLegacyWorkoutPage(final ToggleValue val) {
      setFieldValue(77, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getSegmentAutoEffortEnabled() {
      final Short val = getFieldShortValue(62, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setVirtualpartnerAlert(final ToggleValue val) {
      setFieldValue(20, 0, Short.valueOf(val.value), 65535);
   }

   public SegmentPageType getSegmentPage() {
      final Short val = getFieldShortValue(56, 0, 65535);
      if (val == null) return null;
      return SegmentPageType.getByValue(val);
   }

   public void setVirtualpartnerOn(final ToggleValue val) {
      setFieldValue(1, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getSegmentPageAutoPush() {
      final Short val = getFieldShortValue(58, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setVirtualracerAlert(final ToggleValue val) {
      setFieldValue(21, 0, Short.valueOf(val.value), 65535);
   }

   public SelfEvaluationMode getSelfEvaluationMode() {
      final Short val = getFieldShortValue(93, 0, 65535);
      if (val == null) return null;
      return SelfEvaluationMode.getByValue(val);
   }

   public ClimbProDetection getClimbProDetectionMode() {
      final Short val = getFieldShortValue(78, 0, 65535);
      if (val == null) return null;
      return ClimbProDetection.getByValue(val);
   }

   public void setWorkoutAlertsEnabled(final ToggleValue val) {
      setFieldValue(50, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getClimbProEnabled() {
      final Short val = getFieldShortValue(63, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Float getSpeedProSpeedThreshold() {
      // This field is UINT32 at scale 1000, so a stored 5000 is 5.0 m/s.
      return getFieldFloatValue(100, 0, 65535);
   }

   public Float getSpeedProDistanceThreshold() {
      // At scale 100, a stored 50000 is 500.0 m.
      return getFieldFloatValue(101, 0, 65535);
   }

   public ToggleValue getSpeedProEnabled() {
      final Short val = getFieldShortValue(102, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getClimbProPageAutoPush() {
      final Short val = getFieldShortValue(84, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public StaminaDisplayType getStaminaDurationDisplayType() {
      final Short val = getFieldShortValue(99, 0, 65535);
      if (val == null) return null;
      return StaminaDisplayType.getByValue(val);
   }

   public ToggleValue getClimbProShowDescents() {
      final Short val = getFieldShortValue(94, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getStrokeDetectionEnabled() {
      final Short val = getFieldShortValue(28, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getClimbRouteStats() {
      final Short val = getFieldShortValue(81, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public DisplayMeasure getSwimPacingAlertUnits() {
      final Short val = getFieldShortValue(71, 0, 65535);
      if (val == null) return null;
      return DisplayMeasure.getByValue(val);
   }

   public ToggleValue getCountdownStartEnabled() {
      final Short val = getFieldShortValue(57, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Float getTargetDistance() {
      // target_distance uses the same scale 100 as autolap_distance: a stored 500000 is 5000.0 m.
      return getFieldFloatValue(31, 0, 65535);
   }

   // Subfield 1 of data_recording_value (data_recording_distance)
   public Integer getDataRecordingValueMasked() {
      // The 1 selects data_recording_distance only because it is the second subfield added in the
      // static block. Keep the two in step.
      return getFieldIntegerValue(10, 0, 1);
   }

   public TargetMode getTargetMode() {
      final Short val = getFieldShortValue(30, 0, 65535);
      if (val == null) return null;
      return TargetMode.getByValue(val);
   }

   public void setAutolapTrigger(final AutolapTrigger val) {
      setFieldValue(3, 0, Short.valueOf(val.value), 65535);
   }

   public RecordTimeMode getDataRecordingInterval() {
      final Short val = getFieldShortValue(9, 0, 65535);
      if (val == null) return null;
      return RecordTimeMode.getByValue(val);
   }

   public Float getTargetSpeed() {
      // This uses the same scale of 1000 as the other speeds: a stored 3000 is 3.0 m/s.
      return getFieldFloatValue(32, 0, 65535);
   }

   public void setAutoStartDelay(final Integer val) {
      setFieldValue(19, 0, val, 65535);
   }

   // Subfield 0 of data_recording_value (data_recording_time)
   public Integer getDataRecordingValueUnmasked() {
      // The 0 selects data_recording_time, the first subfield added in the static block. It is
      // meant as seconds only while data_recording_interval holds 1.
      return getFieldIntegerValue(10, 0, 0);
   }

   public Long getTargetTime() {
      // This returns a Long because target_time is UINT32, and seconds above 2,147,483,647 do not
      // fit a Java int.
      return getFieldLongValue(33, 0, 65535);
   }

   public void setAutolapDistance(final Float val) {
      setFieldValue(4, 0, val, 65535);
   }

   public Integer getDataRecordingValue() {
      // 65535 reads field 10 without choosing a subfield, so the number is not tied to time or
      // distance here.
      return getFieldIntegerValue(10, 0, 65535);
   }

   public DisplayMeasure getTargetUnits() {
      final Short val = getFieldShortValue(34, 0, 65535);
      if (val == null) return null;
      return DisplayMeasure.getByValue(val);
   }

   public void setAutolapPositionLong(final Integer val) {
      setFieldValue(6, 0, val, 65535);
   }

   public ToggleValue getDefaultTrainingPages() {
      final Short val = getFieldShortValue(16, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getThreeDDistance() {
      final Short val = getFieldShortValue(36, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setAutopauseSpeed(final Float val) {
      setFieldValue(8, 0, val, 65535);
   }

   public ToggleValue getDisplayNauticalDistance() {
      final Short val = getFieldShortValue(43, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getThreeDSpeed() {
      final Short val = getFieldShortValue(35, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setDataRecordingValueMasked(final Integer val) {
      // This writes field 10 through subfield 1, which is defined as distance in metres only while
      // data_recording_interval holds 2.
      setFieldValue(10, 0, val, 1);
   }

   public ToggleValue getDisplayNauticalSpeed() {
      final Short val = getFieldShortValue(44, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getTimeDatePageEnabled() {
      final Short val = getFieldShortValue(49, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setDataRecordingValueUnmasked(final Integer val) {
      // This writes field 10 through subfield 0, which is defined as time in seconds only while
      // data_recording_interval holds 1.
      setFieldValue(10, 0, val, 0);
   }

   public ToggleValue getDisplayPace() {
      final Short val = getFieldShortValue(14, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public PowerMode getTouchMode() {
      final Short val = getFieldShortValue(103, 0, 65535);
      if (val == null) return null;
      return PowerMode.fromCode(val);
   }

   public void setDataRecordingValue(final Integer val) {
      // This writes the main field 10, with no subfield chosen. Read it back with
      // getDataRecordingValue.
      setFieldValue(10, 0, val, 65535);
   }

   public ToggleValue getEditWeightEnabled() {
      final Short val = getFieldShortValue(65, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public TouchSensitivityType getTouchSensitivity() {
      final Short val = getFieldShortValue(61, 0, 65535);
      if (val == null) return null;
      return TouchSensitivityType.getByValue(val);
   }

   public void setHydrationBottleSize(final Integer val) {
      setFieldValue(69, 0, val, 65535);
   }

   public ToggleValue getExtendedTimeoutEnabled() {
      final Short val = getFieldShortValue(24, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getTrackNutritionConsumption() {
      final Short val = getFieldShortValue(67, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setMessageIndex(final Integer val) {
      setFieldValue(254, 0, val, 65535);
   }

   public FlashlightActivation getFlashlightActivation() {
      final Short val = getFieldShortValue(95, 0, 65535);
      if (val == null) return null;
      return FlashlightActivation.getByValue(val);
   }

   public ToggleValue getUseLegacyWorkoutPage() {
      final Short val = getFieldShortValue(77, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setTargetSpeed(final Float val) {
      setFieldValue(32, 0, val, 65535);
   }

   public FlashlightColor getFlashlightColor() {
      final Short val = getFieldShortValue(98, 0, 65535);
      if (val == null) return null;
      return FlashlightColor.getByValue(val);
   }

   public ToggleValue getVirtualpartnerAlert() {
      final Short val = getFieldShortValue(20, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setVirtualpartnerSpeed(final Float val) {
      setFieldValue(2, 0, val, 65535);
   }

   public FlashlightStrobeMode getFlashlightMode() {
      final Short val = getFieldShortValue(96, 0, 65535);
      if (val == null) return null;
      return FlashlightStrobeMode.getByValue(val);
   }

   public ToggleValue getVirtualpartnerOn() {
      final Short val = getFieldShortValue(1, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getAutoClimbEnabled() {
      final Short val = getFieldShortValue(37, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public FlashlightStrobeSpeed getFlashlightSpeed() {
      final Short val = getFieldShortValue(97, 0, 65535);
      if (val == null) return null;
      return FlashlightStrobeSpeed.getByValue(val);
   }

   public Float getVirtualpartnerSpeed() {
      // At scale 1000, a stored 4200 is 4.2 m/s.
      return getFieldFloatValue(2, 0, 65535);
   }

   public ToggleValue getAutoClimbInvertColors() {
      final Short val = getFieldShortValue(40, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public FlightTimerMode getFlightTimer() {
      final Short val = getFieldShortValue(47, 0, 65535);
      if (val == null) return null;
      return FlightTimerMode.getByValue(val);
   }

   public ToggleValue getVirtualracerAlert() {
      final Short val = getFieldShortValue(21, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setDefaultTrainingPages(final ToggleValue val) {
      setFieldValue(16, 0, Short.valueOf(val.value), 65535);
   }

   public GpsMode getGpsMode() {
      final Short val = getFieldShortValue(27, 0, 65535);
      if (val == null) return null;
      return GpsMode.getByValue(val);
   }

   public ToggleValue getVo2MaxEnable() {
      final Short val = getFieldShortValue(83, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getHrBroadcastEnabled() {
      final Short val = getFieldShortValue(87, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Short getAutoClimbRunScreen() {
      // This is UINT8, returned as a Short so that values from 128 to 255 stay positive.
      return getFieldShortValue(38, 0, 65535);
   }

   public ToggleValue getWorkoutAlertsEnabled() {
      final Short val = getFieldShortValue(50, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Short getAutoClimbSwitchTime() {
      // This is UINT8 in seconds, so the switch time is at most 255 s. It returns a Short for the
      // same unsigned reason.
      return getFieldShortValue(42, 0, 65535);
   }

   public ToggleValue getHrGaugePageEnabled() {
      final Short val = getFieldShortValue(91, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setDisplayPace(final ToggleValue val) {
      setFieldValue(14, 0, Short.valueOf(val.value), 65535);
   }

   public Integer getHydrationBottleSize() {
      // The value is millilitres in a UINT16 at scale 1, so 750 is 750 mL. It returns an Integer
      // because values above 32767 do not fit a short.
      return getFieldIntegerValue(69, 0, 65535);
   }

   public AutoFlyMode getAutoFly() {
      final Short val = getFieldShortValue(48, 0, 65535);
      if (val == null) return null;
      return AutoFlyMode.getByValue(val);
   }

   public HydrationUnits getHydrationPreferredUnits() {
      final Short val = getFieldShortValue(70, 0, 65535);
      if (val == null) return null;
      return HydrationUnits.getByValue(val);
   }

   public void setExtendedTimeoutEnabled(final ToggleValue val) {
      setFieldValue(24, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getIncidentDetectionEnabled() {
      final Short val = getFieldShortValue(76, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getAutoShutdown() {
      final Short val = getFieldShortValue(25, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getLapKeyEnabled() {
      final Short val = getFieldShortValue(46, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Integer getAutoShutdownTimePeriod() {
      // The value is seconds in a UINT16, so 3600 is one hour and the field cannot exceed about
      // 18.2 hours. It returns an Integer because the range passes 32767.
      return getFieldIntegerValue(26, 0, 65535);
   }

   public ToggleValue getLapKeyRest() {
      final Short val = getFieldShortValue(85, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Integer getAutoStartDelay() {
      // The delay is in seconds in a UINT16, returned as an Integer so that values above 32767
      // keep their sign.
      return getFieldIntegerValue(19, 0, 65535);
   }

   public ToggleValue getManualLapEnabled() {
      final Short val = getFieldShortValue(23, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public AutoStartMode getAutoStartMode() {
      final Short val = getFieldShortValue(18, 0, 65535);
      if (val == null) return null;
      return AutoStartMode.getByValue(val);
   }

   public Integer getMessageIndex() {
      // message_index uses the 16-bit base type 132, so an Integer is needed to hold values above
      // 32767 as positive.
      return getFieldIntegerValue(254, 0, 65535);
   }

   public ToggleValue getAutoStartPrompt() {
      final Short val = getFieldShortValue(17, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getMusicPageEnabled() {
      final Short val = getFieldShortValue(92, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setManualLapEnabled(final ToggleValue val) {
      setFieldValue(23, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getNearbySegmentsEnabled() {
      final Short val = getFieldShortValue(59, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setMusicPageEnabled(final ToggleValue val) {
      setFieldValue(92, 0, Short.valueOf(val.value), 65535);
   }

   public AutoStartTrigger getAutoStartTimerTrigger() {
      final Short val = getFieldShortValue(75, 0, 65535);
      if (val == null) return null;
      return AutoStartTrigger.getByValue(val);
   }

   public void setNonZeroAvgCadence(final ToggleValue val) {
      setFieldValue(13, 0, Short.valueOf(val.value), 65535);
   }

   public Integer[] getAutolapPolylineLatArray() {
      return getFieldIntegerValues(73, 65535);
   }

   public Integer[] getAutolapPolylineLongArray() {
      return getFieldIntegerValues(74, 65535);
   }

   public void setSegmentAlertsEnabled(final ToggleValue val) {
      setFieldValue(53, 0, Short.valueOf(val.value), 65535);
   }

   public void setSegmentAutoEffortEnabled(final ToggleValue val) {
      setFieldValue(62, 0, Short.valueOf(val.value), 65535);
   }

   public void setSegmentPageAutoPush(final ToggleValue val) {
      setFieldValue(58, 0, Short.valueOf(val.value), 65535);
   }

   public void setThreeDDistance(final ToggleValue val) {
      setFieldValue(36, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getBreathworkVibEnabled() {
      final Short val = getFieldShortValue(79, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public ToggleValue getBroadcastToStr3amup() {
      final Short val = getFieldShortValue(88, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Short getChecksum() {
      // checksum is defined with base type 2 beside BaseType.CHECKSUM. The getter uses Short so
      // that a full 8-bit value reads back as non-negative.
      return getFieldShortValue(252, 0, 65535);
   }

   public ClimbGradingScale getClimbGradingScale() {
      final Short val = getFieldShortValue(82, 0, 65535);
      if (val == null) return null;
      return ClimbGradingScale.getByValue(val);
   }

   public Float getClimbProClimbAlertDistance() {
      // At scale 100, a stored 25000 is an alert distance of 250.0 m.
      return getFieldFloatValue(90, 0, 65535);
   }

   public ToggleValue getClimbProClimbAlertEnabled() {
      final Short val = getFieldShortValue(89, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public Integer getClimbProDisplayField() {
      // climb_pro_display_field is a 16-bit field (base type 132) of type DISPLAY_FIELD_EXTENDED,
      // returned as a plain Integer rather than an enum.
      return getFieldIntegerValue(64, 0, 65535);
   }

   public void setAutopauseMode(final AutoPauseMode val) {
      setFieldValue(7, 0, Short.valueOf(val.value), 65535);
   }

   public void setTargetTime(final Long val) {
      // A Long can hold more than the UINT32 field can store, so keep values from 0 to
      // 4,294,967,295.
      setFieldValue(33, 0, val, 65535);
   }

   public void setAutolapPositionLat(final Integer val) {
      setFieldValue(5, 0, val, 65535);
   }

   public void setAutoShutdown(final ToggleValue val) {
      setFieldValue(25, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoStartPrompt(final ToggleValue val) {
      setFieldValue(17, 0, Short.valueOf(val.value), 65535);
   }

   public void setNumTrainingPages(final Short val) {
      // A Short can hold values the UINT8 field cannot store, so keep values from 0 to 255.
      setFieldValue(11, 0, val, 65535);
   }

   public void setPoolLength(final Float val) {
      setFieldValue(22, 0, val, 65535);
   }

   public void setBroadcastToStr3amup(final ToggleValue val) {
      setFieldValue(88, 0, Short.valueOf(val.value), 65535);
   }

   public void setClimbProClimbAlertEnabled(final ToggleValue val) {
      setFieldValue(89, 0, Short.valueOf(val.value), 65535);
   }

   public void setTargetDistance(final Float val) {
      setFieldValue(31, 0, val, 65535);
   }

   public AltimeterSource getAltimeterSource() {
      final Short val = getFieldShortValue(45, 0, 65535);
      if (val == null) return null;
      return AltimeterSource.getByValue(val);
   }

   public Short getAutoClimbClimbScreen() {
      return getFieldShortValue(39, 0, 65535);
   }

   public AutoClimbMode getAutoClimbMode() {
      final Short val = getFieldShortValue(66, 0, 65535);
      if (val == null) return null;
      return AutoClimbMode.getByValue(val);
   }

   public void setDisplayNauticalDistance(final ToggleValue val) {
      setFieldValue(43, 0, Short.valueOf(val.value), 65535);
   }

   public void setDisplayNauticalSpeed(final ToggleValue val) {
      setFieldValue(44, 0, Short.valueOf(val.value), 65535);
   }

   public Float getAutoClimbTargetRate() {
      // This is SINT32 at scale 100000, so a stored 25000 is 0.25 m/s. The signed type also admits
      // negative rates.
      return getFieldFloatValue(41, 0, 65535);
   }

   public ToggleValue getAutoRestEnabled() {
      final Short val = getFieldShortValue(72, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setHrGaugePageEnabled(final ToggleValue val) {
      setFieldValue(91, 0, Short.valueOf(val.value), 65535);
   }

   public void setIncidentDetectionEnabled(final ToggleValue val) {
      setFieldValue(76, 0, Short.valueOf(val.value), 65535);
   }

   public ToggleValue getAutoStartTimer() {
      final Short val = getFieldShortValue(51, 0, 65535);
      if (val == null) return null;
      return ToggleValue.getByValue(val);
   }

   public void setDataRecordingInterval(final RecordTimeMode val) {
      setFieldValue(9, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbClimbScreen(final Short val) {
      setFieldValue(39, 0, val, 65535);
   }

   public void setTargetUnits(final DisplayMeasure val) {
      setFieldValue(34, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbSwitchTime(final Short val) {
      // The field is UINT8 seconds, so keep values from 0 to 255.
      setFieldValue(42, 0, val, 65535);
   }

   public void setClimbProDisplayField(final Integer val) {
      setFieldValue(64, 0, val, 65535);
   }

   public void setAutoStartTimer(final ToggleValue val) {
      setFieldValue(51, 0, Short.valueOf(val.value), 65535);
   }

   public void setBreathworkVibEnabled(final ToggleValue val) {
      setFieldValue(79, 0, Short.valueOf(val.value), 65535);
   }

   public void setSpeedProDistanceThreshold(final Float val) {
      setFieldValue(101, 0, val, 65535);
   }

   public void setSpeedProSpeedThreshold(final Float val) {
      setFieldValue(100, 0, val, 65535);
   }

   public void setClimbProEnabled(final ToggleValue val) {
      setFieldValue(63, 0, Short.valueOf(val.value), 65535);
   }

   public void setSailPreRaceTimerTime(final Integer val) {
      setFieldValue(68, 0, val, 65535);
   }

   public void setAutoscroll(final AutoScrollMode val) {
      setFieldValue(15, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbInvertColors(final ToggleValue val) {
      setFieldValue(40, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbRunScreen(final Short val) {
      // The field is UINT8, so keep values from 0 to 255 even though a Short allows more.
      setFieldValue(38, 0, val, 65535);
   }

   public void setAutolapTime(final Float val) {
      setFieldValue(54, 0, val, 65535);
   }

   public void setChecksum(final Short val) {
      setFieldValue(252, 0, val, 65535);
   }

   public void setClimbProClimbAlertDistance(final Float val) {
      setFieldValue(90, 0, val, 65535);
   }

   public void setRunningTrackLane(final Short val) {
      setFieldValue(86, 0, val, 65535);
   }

   public void setClimbProShowDescents(final ToggleValue val) {
      setFieldValue(94, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoStartMode(final AutoStartMode val) {
      setFieldValue(18, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoStartTimerSpeed(final Float val) {
      setFieldValue(52, 0, val, 65535);
   }

   public void setAutoRestEnabled(final ToggleValue val) {
      setFieldValue(72, 0, Short.valueOf(val.value), 65535);
   }

   public void setSpeedProEnabled(final ToggleValue val) {
      setFieldValue(102, 0, Short.valueOf(val.value), 65535);
   }

   public void setStrokeDetectionEnabled(final ToggleValue val) {
      setFieldValue(28, 0, Short.valueOf(val.value), 65535);
   }

   public void setThreeDSpeed(final ToggleValue val) {
      setFieldValue(35, 0, Short.valueOf(val.value), 65535);
   }

   public void setVo2MaxEnable(final ToggleValue val) {
      setFieldValue(83, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoShutdownTimePeriod(final Integer val) {
      setFieldValue(26, 0, val, 65535);
   }

   public void setSwimPacingAlertUnits(final DisplayMeasure val) {
      setFieldValue(71, 0, Short.valueOf(val.value), 65535);
   }

   public void setClimbRouteStats(final ToggleValue val) {
      setFieldValue(81, 0, Short.valueOf(val.value), 65535);
   }

   public void setCountdownStartEnabled(final ToggleValue val) {
      setFieldValue(57, 0, Short.valueOf(val.value), 65535);
   }

   public void setEditWeightEnabled(final ToggleValue val) {
      setFieldValue(65, 0, Short.valueOf(val.value), 65535);
   }

   public void setHrBroadcastEnabled(final ToggleValue val) {
      setFieldValue(87, 0, Short.valueOf(val.value), 65535);
   }

   public void setLapKeyEnabled(final ToggleValue val) {
      setFieldValue(46, 0, Short.valueOf(val.value), 65535);
   }

   public Integer getAutolapPolylineLatAt(final int i) {
      // i is the element position in field 73, from 0 to getAutolapPolylineLat() - 1.
      return getFieldIntegerValue(73, i, 65535);
   }

   public void setGpsMode(final GpsMode val) {
      setFieldValue(27, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutolapPolylineLongAt(final int i, final Integer val) {
      // This writes element i of field 74. getAutolapPolylineLongAt reads the same element back.
      setFieldValue(74, i, val, 65535);
   }

   public void setNutritionHydrationPromptMinimumDuration(final Integer val) {
      setFieldValue(80, 0, val, 65535);
   }

   public void setLapKeyRest(final ToggleValue val) {
      setFieldValue(85, 0, Short.valueOf(val.value), 65535);
   }

   public Integer getAutolapPolylineLongAt(final int i) {
      // i is the element position in field 74, from 0 to getAutolapPolylineLong() - 1.
      return getFieldIntegerValue(74, i, 65535);
   }

   public void setPoolLengthUnit(final DisplayMeasure val) {
      setFieldValue(29, 0, Short.valueOf(val.value), 65535);
   }

   public void setClimbProPageAutoPush(final ToggleValue val) {
      setFieldValue(84, 0, Short.valueOf(val.value), 65535);
   }

   public void setTargetMode(final TargetMode val) {
      setFieldValue(30, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbEnabled(final ToggleValue val) {
      setFieldValue(37, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbTargetRate(final Float val) {
      setFieldValue(41, 0, val, 65535);
   }

   public void setAltimeterSource(final AltimeterSource val) {
      setFieldValue(45, 0, Short.valueOf(val.value), 65535);
   }

   public void setFlightTimer(final FlightTimerMode val) {
      setFieldValue(47, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoFly(final AutoFlyMode val) {
      setFieldValue(48, 0, Short.valueOf(val.value), 65535);
   }

   public void setSegmentPage(final SegmentPageType val) {
      setFieldValue(56, 0, Short.valueOf(val.value), 65535);
   }

   public void setRepcountEnabled(final RepCountMode val) {
      setFieldValue(60, 0, Short.valueOf(val.value), 65535);
   }

   public void setTouchSensitivity(final TouchSensitivityType val) {
      setFieldValue(61, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutoClimbMode(final AutoClimbMode val) {
      setFieldValue(66, 0, Short.valueOf(val.value), 65535);
   }

   public void setHydrationPreferredUnits(final HydrationUnits val) {
      setFieldValue(70, 0, Short.valueOf(val.value), 65535);
   }

   public void setAutolapPolylineLat(final int i, final Integer val) {
      // This takes an element index like setAutolapPolylineLongAt and writes element i of field
      // 73.
      setFieldValue(73, i, val, 65535);
   }

   public void setAutoStartTimerTrigger(final AutoStartTrigger val) {
      setFieldValue(75, 0, Short.valueOf(val.value), 65535);
   }

   public void setClimbProDetectionMode(final ClimbProDetection val) {
      setFieldValue(78, 0, Short.valueOf(val.value), 65535);
   }

   public void setClimbGradingScale(final ClimbGradingScale val) {
      setFieldValue(82, 0, Short.valueOf(val.value), 65535);
   }

   public void setSelfEvaluationMode(final SelfEvaluationMode val) {
      setFieldValue(93, 0, Short.valueOf(val.value), 65535);
   }

   public void setFlashlightActivation(final FlashlightActivation val) {
      setFieldValue(95, 0, Short.valueOf(val.value), 65535);
   }

   public void setFlashlightMode(final FlashlightStrobeMode val) {
      setFieldValue(96, 0, Short.valueOf(val.value), 65535);
   }

   public void setFlashlightSpeed(final FlashlightStrobeSpeed val) {
      setFieldValue(97, 0, Short.valueOf(val.value), 65535);
   }

   public void setFlashlightColor(final FlashlightColor val) {
      setFieldValue(98, 0, Short.valueOf(val.value), 65535);
   }

   public void setStaminaDurationDisplayType(final StaminaDisplayType val) {
      setFieldValue(99, 0, Short.valueOf(val.value), 65535);
   }

   public void setTouchMode(final PowerMode val) {
      setFieldValue(103, 0, Short.valueOf(val.code), 65535);
   }

   public void setPad(final Byte val) {
      setFieldValue(251, 0, val, 65535);
   }

   static {
      // The arguments are name, field number, FIT base type number, scale, offset, units, a flag
      // that is false throughout, and the BaseType. The third value must agree with the last: 132
      // goes with UINT16 and MESSAGE_INDEX, 133 with SINT32, 134 with UINT32, 2 with UINT8, 13
      // with BYTE, and 0 with BOOL and the enum types. The offset is 0.0 everywhere, so a value is
      // the stored integer divided by the scale.
      TRAINING_SETTINGS.addField(new FieldDefinition("message_index", 254, 132, 1.0, 0.0, "", false, BaseType.MESSAGE_INDEX));
      TRAINING_SETTINGS.addField(new FieldDefinition("virtualpartner_on", 1, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("virtualpartner_speed", 2, 132, 1000.0, 0.0, "m/s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_trigger", 3, 0, 1.0, 0.0, "", false, BaseType.AUTOLAP_TRIGGER));
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_distance", 4, 134, 100.0, 0.0, "m", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_position_lat", 5, 133, 1.0, 0.0, "semicircles", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_position_long", 6, 133, 1.0, 0.0, "semicircles", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("autopause_mode", 7, 0, 1.0, 0.0, "", false, BaseType.AUTO_PAUSE));
      TRAINING_SETTINGS.addField(new FieldDefinition("autopause_speed", 8, 132, 1000.0, 0.0, "m/s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("data_recording_interval", 9, 0, 1.0, 0.0, "", false, BaseType.RECORD_TIME));
      // The subfield lines below reach this field through fields.get(10). That index names
      // data_recording_value both as field number 10 and as the eleventh definition added
      // (message_index first, then fields 1 to 10). Adding or reordering definitions above this
      // line can therefore break the lookup.
      TRAINING_SETTINGS.addField(new FieldDefinition("data_recording_value", 10, 132, 1.0, 0.0, "", false, BaseType.UINT16));
      // data_recording_value is read as time or distance depending on data_recording_interval (field 9)
      TRAINING_SETTINGS.fields.get(10).subFields.add(new SubFieldDefinition("data_recording_time", 132, 1.0, 0.0, "s"));
      // get(0) is the data_recording_time subfield added on the line before, so the add must come
      // before this call. The map makes it apply when data_recording_interval (field 9) holds 1.
      TRAINING_SETTINGS.fields.get(10).subFields.get(0).addMap(9, 1L);
      TRAINING_SETTINGS.fields.get(10).subFields.add(new SubFieldDefinition("data_recording_distance", 132, 1.0, 0.0, "m"));
      // This repeats the pattern at index 1: data_recording_distance applies when field 9 holds 2.
      // The getDataRecordingValueUnmasked and getDataRecordingValueMasked pairs pass these same
      // indices 0 and 1. The order of the two adds therefore decides which pair reads time and
      // which reads distance.
      TRAINING_SETTINGS.fields.get(10).subFields.get(1).addMap(9, 2L);
      TRAINING_SETTINGS.addField(new FieldDefinition("num_training_pages", 11, 2, 1.0, 0.0, "", false, BaseType.UINT8));
      TRAINING_SETTINGS.addField(new FieldDefinition("non_zero_avg_power", 12, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("non_zero_avg_cadence", 13, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("display_pace", 14, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("autoscroll", 15, 0, 1.0, 0.0, "", false, BaseType.AUTOSCROLL));
      TRAINING_SETTINGS.addField(new FieldDefinition("default_training_pages", 16, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_prompt", 17, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_mode", 18, 0, 1.0, 0.0, "", false, BaseType.AUTO_START));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_delay", 19, 132, 1.0, 0.0, "s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("virtualpartner_alert", 20, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("virtualracer_alert", 21, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("pool_length", 22, 132, 100.0, 0.0, "m", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("manual_lap_enabled", 23, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("extended_timeout_enabled", 24, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_shutdown", 25, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_shutdown_time_period", 26, 132, 1.0, 0.0, "s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("gps_mode", 27, 0, 1.0, 0.0, "", false, BaseType.GPS_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("stroke_detection_enabled", 28, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // DISPLAY_MEASURE also types target_units (34) and swim_pacing_alert_units (71), and all
      // three are read through DisplayMeasure.
      TRAINING_SETTINGS.addField(new FieldDefinition("pool_length_unit", 29, 0, 1.0, 0.0, "", false, BaseType.DISPLAY_MEASURE));
      TRAINING_SETTINGS.addField(new FieldDefinition("target_mode", 30, 0, 1.0, 0.0, "", false, BaseType.TARGET_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("target_distance", 31, 134, 100.0, 0.0, "m", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("target_speed", 32, 132, 1000.0, 0.0, "m/s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("target_time", 33, 134, 1.0, 0.0, "s", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("target_units", 34, 0, 1.0, 0.0, "", false, BaseType.DISPLAY_MEASURE));
      TRAINING_SETTINGS.addField(new FieldDefinition("three_d_speed", 35, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("three_d_distance", 36, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_enabled", 37, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_run_screen", 38, 2, 1.0, 0.0, "", false, BaseType.UINT8));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_climb_screen", 39, 2, 1.0, 0.0, "", false, BaseType.UINT8));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_invert_colors", 40, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      // This is the only speed stored as SINT32 and the only field with scale 100000.
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_target_rate", 41, 133, 100000.0, 0.0, "m/s", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_switch_time", 42, 2, 1.0, 0.0, "s", false, BaseType.UINT8));
      TRAINING_SETTINGS.addField(new FieldDefinition("display_nautical_distance", 43, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("display_nautical_speed", 44, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("altimeter_source", 45, 0, 1.0, 0.0, "", false, BaseType.ALTIMETER_SOURCE));
      TRAINING_SETTINGS.addField(new FieldDefinition("lap_key_enabled", 46, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("flight_timer", 47, 0, 1.0, 0.0, "", false, BaseType.FLIGHT_TIMER));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_fly", 48, 0, 1.0, 0.0, "", false, BaseType.AUTO_FLY));
      TRAINING_SETTINGS.addField(new FieldDefinition("time_date_page_enabled", 49, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("workout_alerts_enabled", 50, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_timer", 51, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_timer_speed", 52, 132, 1000.0, 0.0, "m/s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("segment_alerts_enabled", 53, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_time", 54, 134, 1000.0, 0.0, "s", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("proximity_alerts_enabled", 55, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("segment_page", 56, 0, 1.0, 0.0, "", false, BaseType.SEGMENT_PAGE_TYPE));
      TRAINING_SETTINGS.addField(new FieldDefinition("countdown_start_enabled", 57, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("segment_page_auto_push", 58, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("nearby_segments_enabled", 59, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("repcount_enabled", 60, 0, 1.0, 0.0, "", false, BaseType.REP_COUNT_ENABLED));
      TRAINING_SETTINGS.addField(new FieldDefinition("touch_sensitivity", 61, 0, 1.0, 0.0, "", false, BaseType.TOUCH_SENSITIVITY_TYPE));
      TRAINING_SETTINGS.addField(new FieldDefinition("segment_auto_effort_enabled", 62, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_enabled", 63, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_display_field", 64, 132, 1.0, 0.0, "", false, BaseType.DISPLAY_FIELD_EXTENDED));
      TRAINING_SETTINGS.addField(new FieldDefinition("edit_weight_enabled", 65, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_climb_mode", 66, 0, 1.0, 0.0, "", false, BaseType.AUTO_CLIMB_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("track_nutrition_consumption", 67, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("sail_pre_race_timer_time", 68, 133, 1.0, 0.0, "ms", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("hydration_bottle_size", 69, 132, 1.0, 0.0, "mL", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("hydration_preferred_units", 70, 0, 1.0, 0.0, "", false, BaseType.HYDRATION_UNITS));
      TRAINING_SETTINGS.addField(new FieldDefinition("swim_pacing_alert_units", 71, 0, 1.0, 0.0, "", false, BaseType.DISPLAY_MEASURE));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_rest_enabled", 72, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_polyline_lat", 73, 133, 1.0, 0.0, "", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("autolap_polyline_long", 74, 133, 1.0, 0.0, "", false, BaseType.SINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("auto_start_timer_trigger", 75, 0, 1.0, 0.0, "", false, BaseType.AUTO_START_TIMER_TRIGGER));
      TRAINING_SETTINGS.addField(new FieldDefinition("incident_detection_enabled", 76, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("use_legacy_workout_page", 77, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_detection_mode", 78, 0, 1.0, 0.0, "", false, BaseType.CLIMB_PRO_DETECTION));
      TRAINING_SETTINGS.addField(new FieldDefinition("breathwork_vib_enabled", 79, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("nutrition_hydration_prompt_minimum_duration", 80, 132, 1.0, 0.0, "s", false, BaseType.UINT16));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_route_stats", 81, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_grading_scale", 82, 0, 1.0, 0.0, "", false, BaseType.CLIMB_GRADING_SCALE));
      TRAINING_SETTINGS.addField(new FieldDefinition("vo2_max_enable", 83, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_page_auto_push", 84, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("lap_key_rest", 85, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("running_track_lane", 86, 2, 1.0, 0.0, "", false, BaseType.UINT8));
      TRAINING_SETTINGS.addField(new FieldDefinition("hr_broadcast_enabled", 87, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("broadcast_to_str3amup", 88, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_climb_alert_enabled", 89, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_climb_alert_distance", 90, 134, 100.0, 0.0, "m", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("hr_gauge_page_enabled", 91, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("music_page_enabled", 92, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("self_evaluation_mode", 93, 0, 1.0, 0.0, "", false, BaseType.SELF_EVALUATION_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("climb_pro_show_descents", 94, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("flashlight_activation", 95, 0, 1.0, 0.0, "", false, BaseType.FLASHLIGHT_ACTIVATION));
      TRAINING_SETTINGS.addField(new FieldDefinition("flashlight_mode", 96, 0, 1.0, 0.0, "", false, BaseType.FLASHLIGHT_STROBE_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("flashlight_speed", 97, 0, 1.0, 0.0, "", false, BaseType.FLASHLIGHT_STROBE_SPEED));
      TRAINING_SETTINGS.addField(new FieldDefinition("flashlight_color", 98, 0, 1.0, 0.0, "", false, BaseType.FLASHLIGHT_STROBE_COLOR));
      TRAINING_SETTINGS.addField(new FieldDefinition("stamina_duration_display_type", 99, 0, 1.0, 0.0, "", false, BaseType.STAMINA_DURATION_DISPLAY_TYPE));
      TRAINING_SETTINGS.addField(new FieldDefinition("speed_pro_speed_threshold", 100, 134, 1000.0, 0.0, "m/s", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("speed_pro_distance_threshold", 101, 134, 100.0, 0.0, "m", false, BaseType.UINT32));
      TRAINING_SETTINGS.addField(new FieldDefinition("speed_pro_enabled", 102, 0, 1.0, 0.0, "", false, BaseType.BOOL));
      TRAINING_SETTINGS.addField(new FieldDefinition("touch_mode", 103, 0, 1.0, 0.0, "", false, BaseType.ACTIVITY_TOUCH_MODE));
      TRAINING_SETTINGS.addField(new FieldDefinition("checksum", 252, 2, 1.0, 0.0, "", false, BaseType.CHECKSUM));
      TRAINING_SETTINGS.addField(new FieldDefinition("pad", 251, 13, 1.0, 0.0, "", false, BaseType.BYTE));
   }
}
