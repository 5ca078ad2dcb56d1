package com.garmin.health.customlog;

import com.garmin.health.sync.AbstractSyncListener;

/**
 * Listener for the sync of logged data.
 */
public interface LoggingSyncListener extends AbstractSyncListener {
}
