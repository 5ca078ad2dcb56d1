/*
 * Stride states keyed by short codes 0 to 2, with 255 as INVALID.
 */
package com.garmin.health;

public enum StrideState {
    STRIDE((short)0),
    TIMEOUT((short)1),
    DETECT_ERROR((short)2),
    INVALID((short)255);

    protected short value;

    private StrideState(short value) {
        this.value = value;
    }
    
    /**
     * Scans the constants in order and returns INVALID for any code that matches none, such as 7.
     */
    public static StrideState fromValue(Short value) {
        for (StrideState item : StrideState.values()) {
            if (value == item.value) {
                return item;
            }
        }
        return StrideState.INVALID;
    }
    
    public static String nameOf(StrideState value) {
        return value.name();
    }
    
    public short getValue() {
        return this.value;
    }
}
