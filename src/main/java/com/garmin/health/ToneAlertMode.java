package com.garmin.health;

/**
 * Represents Tone Alert mode.
 */
public enum ToneAlertMode {

    NEVER((short) 0),

    ALWAYS((short) 1),

    ALWAYS_SINGLE_TONE((short) 2),

    ALWAYS_ALL_CLEAR((short) 3),

    ALWAYS_SINGLE_TONE_ALL_CLEAR((short) 4),

    /**
     * Invalid tone alert mode value
     */
    INVALID((short) 255);

    /**
     * Wire value of the mode. INVALID's 255 is also what fromCode returns for any code it cannot
     * match.
     */
    protected short code;

    ToneAlertMode(short code) {
        this.code = code;
    }

    /**
     * Returns the {@link ToneAlertMode} that corresponds to the specified code
     *
     * @param code value of the enum
     * @return the {@link ToneAlertMode}, or INVALID if no value matches
     */
    static public ToneAlertMode fromCode(Short code) {
        for( ToneAlertMode item : ToneAlertMode.values() ) {
            // The Short is unboxed for this comparison, so a null code throws NullPointerException
            // rather than yielding INVALID.
            if( code == item.code ) return item;
        }
        // Reached for any unmatched code, such as 7. A code of 255 returns INVALID too, by
        // matching it directly.
        return INVALID;
    }

    /**
     * Returns the name that corresponds to the passed {@link ToneAlertMode} enum
     *
     * @param mode The enum to be converted
     * @return the name of the enum as a {@link String}
     */
    static public String toName(ToneAlertMode mode) {
        return mode.name();
    }

    /**
     * Return the code value of the enum
     * @return the code value of the enum
     */
    public short getCode() {
        return code;
    }
}
