package com.garmin.health;

    /**
     * Codes fit a uint8. INVALID, 255, is also the result for an unknown code.
     */
    public enum ResistanceLevel {
        /**
         * equivalent to uint8 0
         */
        I(((short) 0)),

        /**
         * equivalent to uint8 1
         */
        II(((short) 1)),

        /**
         * equivalent to uint8 2
         */
        III(((short) 2)),

        /**
         * equivalent to uint8 3
         */
        IV(((short) 3)),

        /**
         * equivalent to uint8 4
         */
        V(((short) 4)),

        /**
         * equivalent to uint8 5
         */
        VI(((short) 5)),

        /**
         * equivalent to uint8 6
         */
        VII_A(((short) 6)),

        /**
         * equivalent to uint8 7
         */
        VII_B(((short) 7)),

        /**
         * equivalent to uint8 8
         */
        VII_C(((short) 8)),

        /**
         * equivalent to uint8 9
         */
        VIII_A(((short) 9)),

        /**
         * equivalent to uint8 10
         */
        VIII_B(((short) 10)),

        /**
         * equivalent to uint8 11
         */
        VIII_C(((short) 11)),

        /**
         * equivalent to uint8 12
         */
        IX_A(((short) 12)),

        /**
         * equivalent to uint8 13
         */
        IX_B(((short) 13)),

        /**
         * equivalent to uint8 14
         */
        IX_C(((short) 14)),

        /**
         * equivalent to uint8 15
         */
        X_A(((short) 15)),

        /**
         * equivalent to uint8 16
         */
        X_B(((short) 16)),

        /**
         * equivalent to uint8 17
         */
        X_C(((short) 17)),

        /**
         * equivalent to uint8 18
         */
        XI_A(((short) 18)),

        /**
         * equivalent to uint8 19
         */
        XI_B(((short) 19)),

        /**
         * equivalent to uint8 20
         */
        XI_C(((short) 20)),

        /**
         * equivalent to uint8 21
         */
        XII_A(((short) 21)),

        /**
         * equivalent to uint8 22
         */
        XII_B(((short) 22)),

        /**
         * equivalent to uint8 23
         */
        XII_C(((short) 23)),

        /**
         * equivalent to uint8 255
         */
        INVALID(((short) 255));

    protected short code;

    ResistanceLevel(short code) {
        this.code = (code);
    }

    /**
     * Compares by unboxing code, so a null code throws NullPointerException instead of returning
     * INVALID.
     */
    public static ResistanceLevel fromCode(Short code) {
        for (ResistanceLevel value : values()) {
            if (code == value.code) {
                return value;
            }
        }
        return INVALID;
    }

    /**
     * Returns the constant name as written, such as "VII_A". A null value throws.
     */
    public static String nameOf(ResistanceLevel value) {
        return value.name();
    }

    public short getCode() {
        return code;
    }


}
