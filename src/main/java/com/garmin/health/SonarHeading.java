package com.garmin.health;

/**
 * Values of tsb_sonar_message_event diver_heading_general.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum SonarHeading {
    INVALID((short) 255);

    protected short code;

    SonarHeading(short code) {
        this.code = code;
    }

    public static SonarHeading fromCode(Short code) {
        for (SonarHeading item : values()) {
            if (code == item.code) return item;
        }
        return INVALID;
    }
}
