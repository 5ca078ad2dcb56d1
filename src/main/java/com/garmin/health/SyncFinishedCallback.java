package com.garmin.health;

/**
 * Told once a sync has finished.
 */
public interface SyncFinishedCallback {
    void onSyncFinished(boolean success);
}
