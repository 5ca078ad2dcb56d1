/*
 * Checks the settings string parsers and helpers as pure functions. Each enum parser maps its
 * known strings, answers an unknown string with its INVALID constant and throws
 * NullPointerException on null. Handedness, label formatting, unit system by country and a
 * tens-of-feet conversion each get a test of their own. The only shared state touched is the
 * default locale, which one test changes and then restores.
 */
package com.garmin.health.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garmin.health.DateOrder;
import com.garmin.health.DisplayMeasure;
import com.garmin.health.Frequency;
import com.garmin.health.Gender;
import com.garmin.health.GoalType;
import com.garmin.health.Handedness;
import com.garmin.health.InteractionMode;
import com.garmin.health.ScreenOrientation;
import com.garmin.health.SourceMode;
import com.garmin.health.TimeFormat;
import com.garmin.health.settings.SettingsParser.UnitSystem;
import java.util.Locale;
import java.util.function.Function;
import org.junit.Test;

public class SettingsParserTest {

    /** Each parser maps its strings, gives INVALID for an unknown one and throws on null. */
    @Test
    public void parsersMapTheirStrings() {
        // Some strings map to constants with other names, such as "ONCE_PER_DAY" to ONCE_A_DAY and
        // "CUSTOM" to REMOTE, so each pair is listed explicitly.
        check(SettingsParser::parseFrequency, Frequency.INVALID, "FREQUENT", Frequency.FREQUENT,
                "NEVER", Frequency.NEVER, "ONCE_PER_DAY", Frequency.ONCE_A_DAY,
                "OCCASIONALLY", Frequency.OCCASIONALLY, "CUSTOM", Frequency.REMOTE);
        check(SettingsParser::parseInteractionMode, InteractionMode.INVALID,
                "OFF", InteractionMode.OFF, "ON", InteractionMode.ON,
                "DURING_ACTIVITY", InteractionMode.DURING_ACTIVITY,
                "AUTO_INTERACTION_ONLY", InteractionMode.AUTO_INTERACTION_ONLY,
                "AUTO_INTERACTION_GESTURE", InteractionMode.AUTO_INTERACTION_GESTURE);
        check(SettingsParser::parseDateOrder, DateOrder.INVALID,
                "MONTH_DAY", DateOrder.MONTH_DAY, "DAY_MONTH", DateOrder.DAY_MONTH);
        check(SettingsParser::parseGender, Gender.INVALID,
                "MALE", Gender.MALE, "FEMALE", Gender.FEMALE);
        check(SettingsParser::parseSourceMode, SourceMode.INVALID,
                "AUTO", SourceMode.AUTO, "USER_DEFINED", SourceMode.USER);
        // The goal strings do not match their constants' names: floors climbed maps to ASCENT, and
        // intensity minutes maps to ACTIVE_MINUTES.
        check(SettingsParser::parseGoalType, GoalType.INVALID, "STEPS_GOAL", GoalType.STEPS,
                "FLOORS_CLIMBED", GoalType.ASCENT, "INTENSITY_MINUTES", GoalType.ACTIVE_MINUTES);
        // The unit system parser returns a DisplayMeasure, not a UnitSystem.
        check(SettingsParser::parseUnitSystem, DisplayMeasure.INVALID,
                "STATUTE", DisplayMeasure.STATUTE, "METRIC", DisplayMeasure.METRIC);
        check(SettingsParser::parseOrientation, ScreenOrientation.INVALID,
                "LANDSCAPE_FLIPPED", ScreenOrientation.LANDSCAPE_FLIPPED,
                "PORTRAIT_FLIPPED", ScreenOrientation.PORTRAIT_FLIPPED,
                "LANDSCAPE", ScreenOrientation.LANDSCAPE, "PORTRAIT", ScreenOrientation.PORTRAIT);
        check(SettingsParser::parseTimeFormat, TimeFormat.INVALID,
                "TWENTY_FOUR_HOUR", TimeFormat.HOUR24, "TWELVE_HOUR", TimeFormat.HOUR12);
    }

    @Test
    public void handednessDefaultsToRight() {
        assertEquals(Handedness.LEFT, SettingsParser.parseHandedness("LEFT_HANDED"));
        assertEquals(Handedness.RIGHT, SettingsParser.parseHandedness("RIGHT_HANDED"));
        // Matching is case-sensitive, so a lowercase string falls back to RIGHT.
        assertEquals(Handedness.RIGHT, SettingsParser.parseHandedness("left_handed"));
        // Unlike the enum parsers checked above, null does not throw here but gives RIGHT.
        assertEquals(Handedness.RIGHT, SettingsParser.parseHandedness(null));
    }

    @Test
    public void formatLabelTitleCasesWords() {
        assertEquals("Steps Goal", SettingsParser.formatLabel("STEPS_GOAL"));
        // A doubled underscore still yields a single space between the words, and each word is
        // capitalised whatever its original case.
        assertEquals("A B", SettingsParser.formatLabel("a__B"));
        // Only a leading letter is upper-cased and the rest is lowered, so a word starting with a
        // digit becomes "1st".
        assertEquals("1st Place", SettingsParser.formatLabel("1ST_PLACE"));
        // A leading underscore leaves a leading space.
        assertEquals(" X", SettingsParser.formatLabel("_x"));
    }

    @Test
    public void unitSystemComesFromTheCountry() {
        assertEquals(UnitSystem.IMPERIAL, SettingsParser.unitSystemForLocale(Locale.US));
        assertEquals(UnitSystem.IMPERIAL,
                SettingsParser.unitSystemForLocale(new Locale("en", "lr")));
        assertEquals(UnitSystem.IMPERIAL,
                SettingsParser.unitSystemForLocale(new Locale("my", "MM")));
        assertEquals(UnitSystem.METRIC, SettingsParser.unitSystemForLocale(Locale.UK));
        // A locale with no country falls to METRIC.
        assertEquals(UnitSystem.METRIC, SettingsParser.unitSystemForLocale(new Locale("en")));
        // The default locale is global, so it is restored in finally even if an assertion fails.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals(UnitSystem.IMPERIAL, SettingsParser.currentUnitSystem());
            Locale.setDefault(Locale.JAPAN);
            assertEquals(UnitSystem.METRIC, SettingsParser.currentUnitSystem());
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(DisplayMeasure.STATUTE, SettingsParser.toDistanceUnit(UnitSystem.IMPERIAL));
        assertEquals(DisplayMeasure.METRIC, SettingsParser.toDistanceUnit(UnitSystem.METRIC));
    }

    @Test
    public void tensOfFeetAreTruncatedMillimeters() {
        // One tens-of-feet unit is 3048 mm.
        assertEquals(3048, SettingsParser.tensOfFeetToMillimeters(1));
        // 10 × 3048 would be 30480, but 30479 is expected, so the result comes from an inexact
        // value cut toward zero rather than rounded.
        assertEquals(30479, SettingsParser.tensOfFeetToMillimeters(10));
        // Truncation toward zero keeps negative values symmetric with positive ones.
        assertEquals(-3048, SettingsParser.tensOfFeetToMillimeters(-1));
        assertEquals(0, SettingsParser.tensOfFeetToMillimeters(0));
    }

    /**
     * The pairs alternate an input string and its expected result. The input is used as the
     * assertion message, so a failure names the string that broke.
     */
    private static <T> void check(Function<String, T> parser, T invalid, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals((String) pairs[i], pairs[i + 1], parser.apply((String) pairs[i]));
        }
        // Any string outside the known set, here "unknown", must give the parser's INVALID
        // constant.
        assertEquals(invalid, parser.apply("unknown"));
        try {
            parser.apply(null);
            fail("null accepted");
        } catch (NullPointerException expected) {
        }
    }
}
