package com.garmin.health;

import java.util.Arrays;

/**
 * A payload handed out in packets.
 */
public final class PayloadBuffer {
    private final byte[] payload;
    private int position;

    public PayloadBuffer(byte[] payload) {
        this.payload = payload;
    }

    public boolean hasRemaining() {
        return position < payload.length;
    }

    /** The next at most maxSize bytes. */
    public byte[] next(int maxSize) {
        int end = Math.min(payload.length, position + maxSize);
        byte[] part = Arrays.copyOfRange(payload, position, end);
        position = end;
        return part;
    }
}
