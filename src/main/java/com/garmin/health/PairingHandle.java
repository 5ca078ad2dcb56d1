package com.garmin.health;

import java.util.concurrent.Future;

/**
 * Handle on the future of a pairing; cancelling interrupts it.
 */
public class PairingHandle extends IPairingHandle.Stub {

    private final Future<?> future;

    public PairingHandle(Future<?> future) {
        this.future = future;
    }

    @Override
    public boolean cancel() {
        return future.cancel(true);
    }
}
