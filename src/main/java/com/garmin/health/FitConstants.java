package com.garmin.health;

/**
 * Invalid values of the FIT base types, by the Java type that holds them: a UINT8 in a short, a
 * UINT16 in an int.
 */
public class FitConstants {
    public static final short INVALID_SHORT = 255;
    public static final int INVALID_INTEGER = 65535;
}
