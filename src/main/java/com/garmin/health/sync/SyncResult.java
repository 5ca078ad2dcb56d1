package com.garmin.health.sync;

/**
 * Data a sync produces: a logging result and each record in it.
 */
public interface SyncResult {
}
