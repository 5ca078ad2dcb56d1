package com.garmin.health;

/**
 * Told how a device's first sync goes.
 */
public interface FirstSyncListener {
    void onSyncStarted();

    void onSyncProgress(float progress);

    /**
     * @param error the failure, or for a sync that was not needed the reason, else null
     */
    void onSyncComplete(boolean success, String error);
}
