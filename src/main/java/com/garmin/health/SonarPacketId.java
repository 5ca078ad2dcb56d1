package com.garmin.health;

/**
 * Values of tsb_sonar_message_event sonar_packet_id.
 * Codes fit a uint8; any code not listed gives INVALID.
 */
public enum SonarPacketId {
    INVALID((short) 255);

    protected short code;

    SonarPacketId(short code) {
        this.code = code;
    }

    public static SonarPacketId fromCode(Short code) {
        for (SonarPacketId item : values()) {
            if (code == item.code) return item;
        }
        return INVALID;
    }
}
