package com.garmin.health;

/**
 * Enum WhrStatusType
 */
public enum WhrStatusType {

    WHR_STATUS_TAG_VALUE((short) 0),

    WHR_CURRENT_GAIN_STATUS_KVP((short) 1),

    WHR_STATUS_KVP((short) 2),

    WHR_AGC_CONFIG_STATUS_KVP((short) 3),

    WHR_HR_USAGE((short) 4),

    /**
     * Value not found
     */
    INVALID((short) 255);

    protected short code;

    WhrStatusType(short code) {
        this.code = code;
    }

    /**
     * Get enum by code
     *
     * @param code code
     * @return WhrStatusType, or INVALID if no value matches
     */
    public static WhrStatusType fromCode(Short code) {
        for (WhrStatusType item : WhrStatusType.values()) {
            // The Short is unboxed for this comparison, so a null code throws NullPointerException.
            // Code 255 and any unmatched code both give INVALID.
            if (code == item.code) return item;
        }
        return INVALID;
    }

    /**
     * Get enum name by spec enum
     *
     * @param statusType the status type
     * @return String
     */
    public static String toName(WhrStatusType statusType) {
        // A null argument throws NullPointerException. Otherwise this returns the constant's
        // declared name, such as WHR_HR_USAGE.
        return statusType.name();
    }

    /**
     * Get code
     *
     * @return code
     */
    public short getCode() {
        return code;
    }
}
