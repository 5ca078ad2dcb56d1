package com.garmin.health;

/**
 * Told when the device closes a Multi-Link handle or reports an error on it.
 */
public interface HandleListener {
    void onHandleError(int handle);

    void onHandleClosed(int handle);
}
