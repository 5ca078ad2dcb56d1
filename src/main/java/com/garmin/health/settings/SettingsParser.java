/*
 * Converts fixed upper-case tokens from settings data into SDK enum values, and provides helpers
 * for labels, unit systems and lengths. Each parse method matches its token exactly, case
 * included, and returns the target enum's INVALID for anything else, except parseHandedness, which
 * falls back to RIGHT. Units are chosen in two steps: unitSystemForLocale (or currentUnitSystem,
 * which uses the default locale) picks IMPERIAL or METRIC from the country code, and
 * toDistanceUnit maps that onto a DisplayMeasure. All methods are static and keep no state.
 */
package com.garmin.health.settings;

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

import java.util.Locale;

public final class SettingsParser {

    public enum UnitSystem {
        IMPERIAL,
        METRIC
    }

    private SettingsParser() {
    }

    /**
     * A String switch needs a non-null argument, so null throws NullPointerException here and in
     * every parser but parseHandedness. Two tokens are renamed on the way: ONCE_PER_DAY gives
     * ONCE_A_DAY and CUSTOM gives REMOTE.
     */
    public static Frequency parseFrequency(String jsonValue) {
        switch (jsonValue) {
            case "FREQUENT":
                return Frequency.FREQUENT;
            case "NEVER":
                return Frequency.NEVER;
            case "ONCE_PER_DAY":
                return Frequency.ONCE_A_DAY;
            case "OCCASIONALLY":
                return Frequency.OCCASIONALLY;
            case "CUSTOM":
                return Frequency.REMOTE;
            default:
                return Frequency.INVALID;
        }
    }

    public static InteractionMode parseInteractionMode(String jsonValue) {
        switch (jsonValue) {
            case "OFF":
                return InteractionMode.OFF;
            case "ON":
                return InteractionMode.ON;
            case "DURING_ACTIVITY":
                return InteractionMode.DURING_ACTIVITY;
            case "AUTO_INTERACTION_ONLY":
                return InteractionMode.AUTO_INTERACTION_ONLY;
            case "AUTO_INTERACTION_GESTURE":
                return InteractionMode.AUTO_INTERACTION_GESTURE;
            default:
                return InteractionMode.INVALID;
        }
    }

    public static DateOrder parseDateOrder(String jsonValue) {
        switch (jsonValue) {
            case "MONTH_DAY":
                return DateOrder.MONTH_DAY;
            case "DAY_MONTH":
                return DateOrder.DAY_MONTH;
            default:
                return DateOrder.INVALID;
        }
    }

    public static Gender parseGender(String jsonValue) {
        switch (jsonValue) {
            case "MALE":
                return Gender.MALE;
            case "FEMALE":
                return Gender.FEMALE;
            default:
                return Gender.INVALID;
        }
    }

    public static SourceMode parseSourceMode(String jsonValue) {
        switch (jsonValue) {
            case "AUTO":
                return SourceMode.AUTO;
            case "USER_DEFINED":
                return SourceMode.USER;
            default:
                return SourceMode.INVALID;
        }
    }

    /**
     * FLOORS_CLIMBED maps to ASCENT and INTENSITY_MINUTES to ACTIVE_MINUTES; a lower-case token
     * such as steps_goal gives INVALID.
     */
    public static GoalType parseGoalType(String jsonValue) {
        switch (jsonValue) {
            case "STEPS_GOAL":
                return GoalType.STEPS;
            case "FLOORS_CLIMBED":
                return GoalType.ASCENT;
            case "INTENSITY_MINUTES":
                return GoalType.ACTIVE_MINUTES;
            default:
                return GoalType.INVALID;
        }
    }

    /**
     * Returns a DisplayMeasure straight from the token, not a UnitSystem.
     */
    public static DisplayMeasure parseUnitSystem(String jsonValue) {
        switch (jsonValue) {
            case "STATUTE":
                return DisplayMeasure.STATUTE;
            case "METRIC":
                return DisplayMeasure.METRIC;
            default:
                return DisplayMeasure.INVALID;
        }
    }

    public static ScreenOrientation parseOrientation(String jsonValue) {
        switch (jsonValue) {
            case "LANDSCAPE_FLIPPED":
                return ScreenOrientation.LANDSCAPE_FLIPPED;
            case "PORTRAIT_FLIPPED":
                return ScreenOrientation.PORTRAIT_FLIPPED;
            case "LANDSCAPE":
                return ScreenOrientation.LANDSCAPE;
            case "PORTRAIT":
                return ScreenOrientation.PORTRAIT;
            default:
                return ScreenOrientation.INVALID;
        }
    }


    public static TimeFormat parseTimeFormat(String jsonValue) {
        switch (jsonValue) {
            case "TWENTY_FOUR_HOUR":
                return TimeFormat.HOUR24;
            case "TWELVE_HOUR":
                return TimeFormat.HOUR12;
            default:
                return TimeFormat.INVALID;
        }
    }

    /**
     * Never yields an invalid value: null, RIGHT_HANDED and any unknown token give RIGHT, and only
     * LEFT_HANDED gives LEFT.
     */
    public static Handedness parseHandedness(String jsonValue) {
        if (jsonValue == null) {
            return Handedness.RIGHT;
        }

        switch (jsonValue) {
            case "LEFT_HANDED":
                return Handedness.LEFT;
            case "RIGHT_HANDED":
            default:
                return Handedness.RIGHT;
        }
    }

    /**
     * Title-cases an underscore token, so HEART_RATE becomes Heart Rate. Underscores become
     * spaces, the text is split on whitespace runs, each word is lower-cased with a leading letter
     * upper-cased, and the words are rejoined with single spaces. A leading underscore leaves an
     * empty first word, so _AB gives a leading space before Ab.
     */
    public static String formatLabel(String label) {
        StringBuilder builder = new StringBuilder(label.replace('_', ' '));
        String[] words = builder.toString().split("\\s+");
        // Each word’s first letter to uppercase, rest to lowercase
        for (int i = 0; i < words.length; i++) {
            char[] charArray = words[i].toLowerCase().toCharArray();
            // The length check guards that empty first word; a word that starts with a digit stays
            // lower-case, so 2ND becomes 2nd.
            if (charArray.length > 0 && Character.isAlphabetic(charArray[0])) {
                charArray[0] = Character.toUpperCase(charArray[0]);
            }
            words[i] = new String(charArray);
        }
        builder = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i < words.length - 1) {
                words[i] = words[i] + " ";
            }
            builder.append(words[i]);
        }
        return builder.toString();
    }

    /**
     * Both constants have their own case, so none of them reaches the STATUTE default.
     */
    public static DisplayMeasure toDistanceUnit(UnitSystem unitSystem) {
        switch (unitSystem) {
            case IMPERIAL:
                return DisplayMeasure.STATUTE;
            case METRIC:
                return DisplayMeasure.METRIC;
            default:
                return DisplayMeasure.STATUTE;
        }
    }

    public static UnitSystem currentUnitSystem() {
        return SettingsParser.unitSystemForLocale(Locale.getDefault());
    }

    /**
     * Only the locale's country counts: LR, MM and US give IMPERIAL, while every other country,
     * and a locale with no country, gives METRIC.
     */
    public static UnitSystem unitSystemForLocale(Locale userPreferenceLocale) {
        String countryCode = userPreferenceLocale.getCountry().toUpperCase();
        switch (countryCode) {
            case "LR":
            case "MM":
            case "US":
                return UnitSystem.IMPERIAL;
            default:
                return UnitSystem.METRIC;
        }
    }

    /**
     * Multiplies by 10 to get feet, then by 304.8 millimetres per foot in float arithmetic; the
     * cast truncates any fraction. For 3 the product is near 9144, that is 30 feet.
     */
    public static long tensOfFeetToMillimeters(int tensOfFeet) {
        final float MillimetersPerFoot = 304.8f;
        return (long) (tensOfFeet * 10 * MillimetersPerFoot);
    }
}
