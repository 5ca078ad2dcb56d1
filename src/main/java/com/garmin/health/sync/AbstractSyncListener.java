package com.garmin.health.sync;

import com.garmin.health.Device;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Told about one device's sync: started, progress in percent, completed or failed, and the audit
 * of the processing at the end.
 */
public interface AbstractSyncListener {
    void onSyncStarted(Device device);

    void onSyncProgress(Device device, int percentComplete);

    void onSyncComplete(Device device);

    void onSyncFailed(Device device, Exception e);

    void onSyncAuditComplete(Device device, boolean success, Callable<File> auditFile);
}
