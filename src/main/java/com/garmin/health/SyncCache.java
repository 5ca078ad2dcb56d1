package com.garmin.health;

import java.io.ByteArrayOutputStream;

/**
 * Keeps the bytes received of a device's file until the download is complete, so a failed
 * download continues where it stopped.
 */
public class SyncCache implements SyncData {
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int totalSize;

    @Override
    public synchronized int getTotalSize() {
        return totalSize;
    }

    @Override
    public synchronized int getReceivedSize() {
        return received.size();
    }

    synchronized void append(int fileSize, byte[] chunk) {
        totalSize = fileSize;
        received.write(chunk, 0, chunk.length);
    }

    /**
     * Returns the received bytes and empties the cache.
     */
    synchronized byte[] take() {
        byte[] data = received.toByteArray();
        received.reset();
        totalSize = 0;
        return data;
    }
}
