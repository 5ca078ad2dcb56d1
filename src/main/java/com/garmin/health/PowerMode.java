/*
 * Maps uint8 power mode codes to enum constants and back, with INVALID standing for any unknown
 * code.
 */
package com.garmin.health;

    public enum PowerMode {
        /**
         * equivalent to uint8 0
         */
        OFF(((short) 0)),

        /**
         * equivalent to uint8 1
         */
        ON(((short) 1)),

        /**
         * equivalent to uint8 2
         */
        SYSTEM(((short) 2)),

        /**
         * equivalent to uint8 255
         */
        INVALID(((short) 255));

    protected short code;

    PowerMode(short code) {
        this.code = (code);
    }

    /**
     * Scans the constants in declaration order; a code that matches none, such as 7, yields
     * INVALID. The Short is unboxed for the comparison, so code must not be null.
     */
    public static PowerMode fromCode(Short code) {
        for (PowerMode value : values()) {
            if (code == value.code) {
                return value;
            }
        }
        return INVALID;
    }

    public static String nameOf(PowerMode value) {
        return value.name();
    }

    public short getCode() {
        return code;
    }


}
