package com.garmin.health;

/**
 * Relays device events to a callback in another process.
 */
public abstract class CallbackAdapter {

    protected final IRealTimeCallback callback;

    protected CallbackAdapter(IRealTimeCallback callback) {
        this.callback = callback;
    }

    /** A paired device asks for a passkey. */
    public abstract void onAuthRequested(Device device, AuthCompletion completion);
}
