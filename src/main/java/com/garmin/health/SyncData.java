package com.garmin.health;

/**
 * What a device's sync has received of the file it is downloading.
 */
public interface SyncData {
    /** Size of the file being downloaded, 0 when none is. */
    int getTotalSize();

    /** Bytes of it received so far. */
    int getReceivedSize();
}
