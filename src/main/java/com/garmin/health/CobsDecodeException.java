/*
 * Checked exception thrown when COBS decoding fails; it keeps the failing CobsStatus, whose name
 * also appears in its message.
 */
package com.garmin.health;

public class CobsDecodeException extends Exception  {
    CobsDecodeException(CobsStatus cobsStatus) {
        super("Cobs decode failed: " + cobsStatus.name());
        this.cobsStatus = cobsStatus;
    }
    public CobsStatus getCobsStatus() {
        return cobsStatus;
    }

    private final CobsStatus cobsStatus;
}
