/*
 * Checks by reflection that every listed code enum looks up each constant by its short code,
 * optionally names it, and returns INVALID for code 254. Three lookups are also checked directly.
 * A second test checks the name tables of three code classes in both directions, including
 * unlisted codes, INVALID, null and wrongly cased input.
 */
package com.garmin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import org.junit.Test;

public class FitCodesTest {

    /**
     * Each enum here must have a static lookup taking one Short, a short field holding its code
     * and an INVALID constant.
     */
    private static final Class<?>[] CODE_ENUMS = {LapTrigger.class, PowerMode.class,
            ResistanceLevel.class, StrideState.class, ToneAlertMode.class, WhrStatusType.class,
            AltimeterSource.class, AutoClimbMode.class, AutoFlyMode.class, AutoPauseMode.class,
            AutoScrollMode.class, AutoStartMode.class, AutoStartTrigger.class, AutolapTrigger.class,
            BikeEquipment.class, BikePosition.class, ClimbGradingScale.class,
            ClimbProDetection.class, DataScreen.class, DisplayField.class, DisplayMeasure.class,
            FlashlightActivation.class, FlashlightColor.class, FlashlightStrobeMode.class,
            FlashlightStrobeSpeed.class, FlightTimerMode.class, GpsMode.class, HydrationUnits.class,
            RecordTimeMode.class, RepCountMode.class, SegmentPageType.class,
            SelfEvaluationMode.class, Side.class, SonarHeading.class, SonarPacketId.class,
            StaminaDisplayType.class, TargetMode.class, ToggleValue.class,
            TouchSensitivityType.class, TrainingPageLayout.class, VisibilityMode.class};

    /** Each constant is found by its code and an unlisted code gives INVALID. */
    @Test
    public void codeLookupsFindEachConstantAndInvalidOtherwise() throws Exception {
        for (Class<?> type : CODE_ENUMS) {
            Method lookup = null;
            Method name = null;
            // Methods are matched by signature because the lookup's name differs between enums
            // (fromValue, fromCode, getByValue below). If several methods match, the last one met
            // wins.
            for (Method method : type.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (Modifier.isStatic(method.getModifiers()) && params.length == 1) {
                    if (params[0] == Short.class) lookup = method;
                    // An optional static method taking the enum itself must return the constant's
                    // name().
                    if (params[0] == type) name = method;
                }
            }
            assertNotNull(type.getSimpleName(), lookup);
            Field code = null;
            for (Field field : type.getDeclaredFields()) {
                // The field of type short is taken as the code; with several, the last one met is
                // used.
                if (field.getType() == short.class) code = field;
            }
            for (Object constant : type.getEnumConstants()) {
                // invoke boxes getShort's result to Short, matching the lookup's parameter.
                assertEquals(constant, lookup.invoke(null, code.getShort(constant)));
                if (name != null) {
                    assertEquals(((Enum<?>) constant).name(), name.invoke(null, constant));
                }
            }
            // This holds only while code 254 belongs to none of the listed constants.
            assertEquals(type.getSimpleName(), "INVALID",
                    ((Enum<?>) lookup.invoke(null, (short) 254)).name());
        }
        assertEquals(LapTrigger.SESSION_END, LapTrigger.fromValue((short) 7));
        assertEquals(ResistanceLevel.VII_B, ResistanceLevel.fromCode((short) 7));
        assertEquals(RecordTimeMode.DISTANCE, RecordTimeMode.getByValue((short) 2));
    }

    @Test
    public void nameTablesMapBothWays() {
        assertEquals("SHARED_BIDIRECTIONAL_MASTER", ChannelType.toName((short) 48));
        assertEquals(Short.valueOf(ChannelType.MASTER_TRANSMIT_ONLY),
                ChannelType.fromName("MASTER_TRANSMIT_ONLY"));
        // An unlisted code and the INVALID code both give the empty string.
        assertEquals("", ChannelType.toName((short) 8));
        assertEquals("", ChannelType.toName(ChannelType.INVALID));
        // An unknown name gives 255.
        assertEquals(Short.valueOf((short) 255), ChannelType.fromName("nothing"));
        assertEquals("HAMMER_SLAM", SwingType.toName(1));
        assertEquals(Integer.valueOf(SwingType.LATERAL_SWING), SwingType.fromName("LATERAL_SWING"));
        // SwingType works on Integer: null gives "", and a null name gives 65535.
        assertEquals("", SwingType.toName(null));
        assertEquals(Integer.valueOf(65535), SwingType.fromName(null));
        assertEquals("ENDURANCE", TrainingMode.toName((short) 2));
        assertEquals(Short.valueOf(TrainingMode.AUTO), TrainingMode.fromName("AUTO"));
        assertEquals("", TrainingMode.toName(TrainingMode.INVALID));
        // Name lookup is case-sensitive: "auto" does not match AUTO, so it gives INVALID.
        assertEquals(Short.valueOf(TrainingMode.INVALID), TrainingMode.fromName("auto"));
    }
}
