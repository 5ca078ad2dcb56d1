package com.garmin.health;

/**
 * Answers a device's passkey request; a negative passkey refuses it.
 */
public interface AuthCompletion {
    void setPasskey(int passkey);
}
