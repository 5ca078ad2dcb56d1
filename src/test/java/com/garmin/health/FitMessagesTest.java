/*
 * Exercises the message classes partly through reflection and partly by hand. The tests check that
 * setters and getters round-trip, that unset fields read null or empty, and that toggles store 0
 * and 1. They also check that a subfield reads only under a matching value of another field, and
 * that scale and offset turn floats into stored integers. The last test builds a message from its
 * message number and checks that a copy keeps its own values when changed.
 */
package com.garmin.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

public class FitMessagesTest {

    /**
     * The nine message classes whose accessors the first test walks by reflection.
     */
    private static final Class<?>[] MESSAGES = {AccelTempCalMesg.class, CameraStatusMessage.class,
            CsvInfoMessage.class, MemoGlobalMessage.class, SetSummaryMesg.class,
            TrainingPagesMessage.class, TrainingSettingsMesg.class, TsbSonarMessage.class,
            Vector3CalMessage.class};

    /**
     * Every setter of the nine messages gets its own value (two elements for indexed fields), then
     * every getter reads it back: single values, elements, counts and arrays. Every getter is read.
     */
    @Test
    public void everyAccessorPairStoresAndReturnsItsValue() throws Exception {
        for (Class<?> type : MESSAGES) {
            FitMessage mesg = (FitMessage) type.getConstructor().newInstance();
            Map<String, Object[]> stored = new LinkedHashMap<>();
            // k grows with every sample, so neighbouring fields get different values; enum samples
            // wrap around their constants.
            int k = 0;
            for (Method setter : type.getDeclaredMethods()) {
                String name = setter.getName();
                // Both Masked and Unmasked setters end in "masked" once lowercased and are
                // skipped, since those subfields read back only under a matching field value (see
                // dataRecordingSubfieldsFollowField9).
                if (!name.startsWith("set") || name.toLowerCase().endsWith("masked")) {
                    continue;
                }
                Class<?>[] params = setter.getParameterTypes();
                // setFieldZoneAt and setFieldZone both map to the key FieldZone.
                String field = name.substring(3).replaceAll("At$", "");
                // A one-argument setter sets a single value. Otherwise it takes (index, value),
                // and the sample type is the second parameter.
                if (params.length == 1) {
                    Object value = sample(params[0], k++);
                    setter.invoke(mesg, value);
                    stored.put(field, new Object[] {value});
                } else {
                    // Two samples are written, at indices 0 and 1.
                    Object[] values = {sample(params[1], k++), sample(params[1], k++)};
                    setter.invoke(mesg, 0, values[0]);
                    setter.invoke(mesg, 1, values[1]);
                    stored.put(field, values);
                }
            }
            Set<String> read = new HashSet<>();
            for (Map.Entry<String, Object[]> entry : stored.entrySet()) {
                String get = "get" + entry.getKey();
                Object[] values = entry.getValue();
                String where = type.getSimpleName() + "." + get;
                if (values.length == 1) {
                    // A single value is read back with the no-argument getter of the same key.
                    assertSame(where, values[0], type.getMethod(get).invoke(mesg));
                    read.add(get);
                    continue;
                }
                // The indexed getter is get<Key>(int) or, failing that, get<Key>At(int).
                Method at = find(type, get, int.class);
                if (at == null) {
                    at = find(type, get + "At", int.class);
                }
                for (int i = 0; i < 2; i++) {
                    assertSame(where + "[" + i + "]", values[i], at.invoke(mesg, i));
                }
                read.add(at.getName());
                // These are optional whole-field getters: an int result must be the count 2, and
                // any other result must be the array of both values in index order.
                for (String suffix : new String[] {"", "Count", "Array", "s"}) {
                    Method all = find(type, get + suffix);
                    if (all == null) {
                        continue;
                    }
                    read.add(all.getName());
                    if (all.getReturnType() == int.class) {
                        assertEquals(where + suffix, 2, all.invoke(mesg));
                    } else {
                        assertArrayEquals(where + suffix, values, (Object[]) all.invoke(mesg));
                    }
                }
            }
            // Every declared getter other than the masked and unmasked ones must have been read
            // above, so a getter without a matching setter fails here.
            for (Method getter : type.getDeclaredMethods()) {
                String name = getter.getName();
                assertTrue(type.getSimpleName() + "." + name + " not read",
                        !name.startsWith("get") || name.toLowerCase().endsWith("masked")
                                || read.contains(name));
            }
        }
    }

    @Test
    public void unsetFieldsReadAsNullOrEmpty() {
        TrainingPagesMessage mesg = new TrainingPagesMessage();
        // A fresh message holds nothing: scalar and element getters give null, the count is 0 and
        // the array is empty.
        assertNull(mesg.getLayout());
        assertNull(mesg.getEnabled());
        assertNull(mesg.getFieldZone(0));
        assertEquals(0, mesg.getFieldDisplayCount());
        assertEquals(0, mesg.getFieldDisplays().length);
        assertNull(new CameraStatusMessage().getTimestamp());
        assertNull(new Vector3CalMessage().getForce());
    }

    /** BOOL toggles store 0 and 1; a 1 the watch sent reads ON. */
    @Test
    public void togglesStoreOffAndOn() {
        TrainingPagesMessage pages = new TrainingPagesMessage();
        pages.setEnabled(ToggleValue.ON);
        pages.setHidden(ToggleValue.OFF);
        // ON is stored as short 1 in field 1, element 0.
        assertEquals(Short.valueOf((short) 1), pages.getFieldShortValue(1, 0, 65535));
        assertEquals(ToggleValue.ON, pages.getEnabled());
        assertEquals(ToggleValue.OFF, pages.getHidden());
        TrainingSettingsMesg settings = new TrainingSettingsMesg();
        // A raw 1 written straight to field 59 reads back as ON.
        settings.setFieldValue(59, 0, (short) 1, 65535);
        assertEquals(ToggleValue.ON, settings.getNearbySegmentsEnabled());
    }

    /** data_recording_value reads as time while field 9 holds 1, as distance while it holds 2. */
    @Test
    public void dataRecordingSubfieldsFollowField9() {
        TrainingSettingsMesg mesg = new TrainingSettingsMesg();
        // Before field 9 is set, the general getter reads the value but neither subfield getter
        // does.
        mesg.setDataRecordingValueUnmasked(30);
        assertEquals(Integer.valueOf(30), mesg.getDataRecordingValue());
        assertNull(mesg.getDataRecordingValueUnmasked());
        assertNull(mesg.getDataRecordingValueMasked());
        mesg.setDataRecordingInterval(RecordTimeMode.TIME);
        // With the interval at TIME, the stored 30 reads only through the unmasked getter.
        assertEquals(Integer.valueOf(30), mesg.getDataRecordingValueUnmasked());
        assertNull(mesg.getDataRecordingValueMasked());
        mesg.setDataRecordingInterval(RecordTimeMode.DISTANCE);
        // With the interval at DISTANCE, the masked setter overwrites the same storage, so the
        // general getter now gives 500 as well.
        mesg.setDataRecordingValueMasked(500);
        assertEquals(Integer.valueOf(500), mesg.getDataRecordingValueMasked());
        assertNull(mesg.getDataRecordingValueUnmasked());
        assertEquals(Integer.valueOf(500), mesg.getDataRecordingValue());
    }

    /** Floats are stored as round((value + offset) * scale) and read as stored / scale - offset. */
    @Test
    public void scaleAndOffsetConvertStoredIntegers() {
        TrainingSettingsMesg settings = new TrainingSettingsMesg();
        settings.setAutolapDistance(1500.257f);
        // With scale 100, 1500.257 × 100 = 150025.7 is rounded to 150026, which reads back as
        // 150026 / 100 = 1500.26.
        assertEquals(Long.valueOf(150026), settings.getFieldLongValue(4, 0, 65535));
        assertEquals(1500.26f, settings.getAutolapDistance(), 0.0001f);
        Vector3CalMessage cal = new Vector3CalMessage();
        cal.setAlign(0, -0.5f);
        // Storing -0.5 as -8192 means a scale of 16384 for this field.
        assertEquals(Short.valueOf((short) -8192), cal.getFieldShortValue(4, 0, 65535));

        FitMessage mesg = new FitMessage("test", 1);
        // Field 0 has scale 5 and offset 500 and is stored as UINT16.
        mesg.addField(new FieldDefinition("altitude", 0, 132, 5.0, 500.0, "m", false,
                FitTypes.BaseType.UINT16));
        mesg.setFieldValue(0, 0, -100.0f, 65535);
        // (-100 + 500) × 5 = 2000 is stored, which fits the unsigned field; reading gives 2000 / 5
        // - 500 = -100.
        assertEquals(Integer.valueOf(2000), mesg.getFieldIntegerValue(0, 0, 65535));
        assertEquals(-100.0f, mesg.getFieldFloatValue(0, 0, 65535), 0f);
    }

    @Test
    public void messagesComeFromTheProfilesAndCopiesTakeTheValues() {
        // Message number 14 yields a training_pages message.
        FitMessage fresh = MesgNum.createMesg(14);
        assertEquals("training_pages", fresh.getName());
        TrainingPagesMessage source = new TrainingPagesMessage(fresh);
        source.setFieldZone(1, (short) 7);
        // The copy is made, then element 1 is changed on each side, which shows that the copy
        // keeps its own values.
        TrainingPagesMessage copy = new TrainingPagesMessage(source);
        copy.setFieldZone(1, (short) 8);
        // Only element 1 was set, so element 0 reads null and the array has length 2.
        assertArrayEquals(new Short[] {null, 7}, source.getFieldZones());
        assertArrayEquals(new Short[] {null, 8}, copy.getFieldZones());
        assertEquals(0, new TrainingPagesMessage().getFieldZoneCount());
        // Wrapping a TrainingSettingsMesg in a plain FitMessage keeps its name.
        assertEquals("training_settings", new FitMessage(new TrainingSettingsMesg()).getName());
    }

    /**
     * Returns a value of the setter's parameter type derived from k. Any type not listed is
     * treated as an enum and picked from its constants.
     */
    private static Object sample(Class<?> type, int k) {
        if (type == Short.class) return (short) (1 + k);
        if (type == Integer.class) return 1000 + k;
        // This is above Integer.MAX_VALUE, so only a long holds it.
        if (type == Long.class) return 3000000000L + k;
        if (type == Float.class) return k + 0.25f;
        if (type == Byte.class) return (byte) k;
        if (type == String.class) return "s" + k;
        if (type == DateTime.class) return new DateTime(1000000000L + k);
        Object[] constants = type.getEnumConstants();
        return constants[k % constants.length];
    }

    private static void assertSame(String where, Object expected, Object actual) {
        // DateTime values are compared by their timestamps, and all other values with equals.
        if (expected instanceof DateTime) {
            assertEquals(where, ((DateTime) expected).getTimestamp(),
                    ((DateTime) actual).getTimestamp());
        } else {
            assertEquals(where, expected, actual);
        }
    }

    /**
     * getMethod finds public methods, inherited ones included; null means the method is absent.
     */
    private static Method find(Class<?> type, String name, Class<?>... params) {
        try {
            return type.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
