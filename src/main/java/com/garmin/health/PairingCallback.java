package com.garmin.health;

import com.garmin.health.bluetooth.PairingFailedException;

/**
 * Receives the course of one pairing.
 */
public interface PairingCallback {

    /** The device shows a passkey that must be entered through the completion. */
    void authRequested(AuthCompletion completion);

    /** The passkey was not entered in time. */
    void authTimeout();

    void pairingFailed(PairingFailedException exception);

    void pairingSucceeded(Device device);
}
