/*
 * Turns local logged-data sync callbacks into calls on a SyncListener that may live in another
 * process, wrapping each device's address in a new SyncSession.Stub. Start, progress and failure
 * map onto onStart, onProgress and onError. Completion is not relayed itself: the audit callback
 * that follows sends onComplete and then onStop. A RemoteException from the other side is logged
 * and dropped, so the local sync carries on.
 */
package com.garmin.health;

import android.os.RemoteException;

import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.sync.FileCallback;
import com.garmin.health.sync.SyncListener;
import com.garmin.internal.util.Logger2;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Relays a logged-data sync to a listener in another process. The audit at the end completes the
 * sync there (with its audit file's name) and stops it.
 */
public class RemoteSyncListener implements LoggingSyncListener {

    private static final Logger2 LOG = Logger2.getLogger(RemoteSyncListener.class);

    private final SyncListener listener;

    public RemoteSyncListener(SyncListener listener) {
        this.listener = listener;
    }

    private static SyncSession session(Device device) {
        // A null device gives a session with a null address instead of failing.
        return new SyncSession.Stub(device != null ? device.address() : null);
    }

    @Override
    public void onSyncStarted(Device device) {
        try {
            listener.onStart(session(device));
        } catch (RemoteException e) {
            LOG.warn("onStart could not be relayed", e);
        }
    }

    @Override
    public void onSyncProgress(Device device, int percentComplete) {
        try {
            listener.onProgress(session(device), percentComplete);
        } catch (RemoteException e) {
            LOG.warn("onProgress could not be relayed", e);
        }
    }

    @Override
    public void onSyncComplete(Device device) {
        // The audit that follows completes the sync for the remote side.
    }

    @Override
    public void onSyncFailed(Device device, Exception e) {
        try {
            // The local exception is wrapped in GHException before it crosses to the other
            // process.
            listener.onError(session(device), new GHException(e));
        } catch (RemoteException ex) {
            LOG.warn("onError could not be relayed", ex);
        }
    }

    @Override
    public void onSyncAuditComplete(Device device, boolean success, Callable<File> auditFile) {
        SyncSession session = session(device);
        try {
            // The name is worked out only when the other side calls getFileName: the Callable is
            // called then, and a missing Callable, a null file or any exception answers null.
            listener.onComplete(session, success, new FileCallback.Stub() {
                @Override
                public String getFileName() {
                    try {
                        File file = auditFile != null ? auditFile.call() : null;
                        return file != null ? file.getAbsolutePath() : null;
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
            // Reached only if onComplete did not throw; a RemoteException from onComplete skips
            // onStop.
            listener.onStop(session);
        } catch (RemoteException e) {
            LOG.warn("onComplete could not be relayed", e);
        }
    }
}
