package com.garmin.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ch.qos.logback.classic.Logger;

import com.garmin.android.lib.connectdevicesync.broadcast.AbstractSyncBroadcastReceiver;
import com.garmin.device.pairing.devices.DeviceInfoDTO;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles the first sync of a device after pairing.
 */
public class FirstSyncHandler {
    private static final String TAG = "PAIR#FirstSyncHandler";
    private static final Logger LOG = LoggerFactory2.getLogger(TAG);
    /**
     * Only these broadcasts reach the receiver: sync active, overall progress and sync denied.
     */
    private static final com.garmin.android.lib.connectdevicesync.broadcast.a[] SYNC_EVENTS = new com.garmin.android.lib.connectdevicesync.broadcast.a[] {
            com.garmin.android.lib.connectdevicesync.broadcast.a.SYNC_ACTIVE,
            com.garmin.android.lib.connectdevicesync.broadcast.a.OVERALL_PROGRESS,
            com.garmin.android.lib.connectdevicesync.broadcast.a.SYNC_DENIED
    };

    /**
     * 30 seconds to wait for the sync to start.
     */
    public static final long TIMEOUT_MS = 30000L;

    private final Context context;
    private final FirstSyncListener listener;

    private final Handler mainHandler;
    private final DeviceInfoDTO deviceInfo;
    private final SyncFinishedCallback completionCallback;
    private final boolean notifyServer;
    /**
     * Makes start act only on its first call.
     */
    private final AtomicBoolean started;

    private Timer timeoutTimer;
    final AbstractSyncBroadcastReceiver syncReceiver;

    /**
     * Constructs a first sync handler, setting up the context and data listeners to receive sync related events.
     * @param context The active application context.
     * @param listener The listener for sync progress and results.
     * @param deviceInfo The deviceInfo where the sync occurs.
     * @param callback The callback for when the sync finishes.
     * @param notifyServer Flag passed on with the sync request.
     */
    public FirstSyncHandler(Context context, FirstSyncListener listener, DeviceInfoDTO deviceInfo, SyncFinishedCallback callback, boolean notifyServer) {
        started = new AtomicBoolean(false);

        this.context = context;
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.deviceInfo = deviceInfo;
        this.completionCallback = callback;
        this.notifyServer = notifyServer;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        this.timeoutTimer = new Timer();
        // The receiver only handles broadcasts for this device's unit id.
        this.syncReceiver = new AbstractSyncBroadcastReceiver(SYNC_EVENTS, deviceInfo.getUnitId()) {
            @Override
            public void a(Context context, long unitId, int overallStatus, Bundle extras) {
                // For a nonzero status, the upload failure type wins, then the download type, then
                // the overall code. An empty error reaches the listener as null.
                String overallError = extras.getString("com.garmin.android.lib.connectdevicesync.EXTRA_OVERALL_FAILURE_CODE", "");
                String error = overallError;
                if (overallStatus != 0) {
                    error = extras.getString("com.garmin.android.lib.connectdevicesync.EXTRA_UPLOAD_FAILURE_TYPE");
                    if (TextUtils.isEmpty(error)) {
                        error = extras.getString("com.garmin.android.lib.connectdevicesync.EXTRA_DOWNLOAD_FAILURE_TYPE");
                        if (TextUtils.isEmpty(error)) {
                            error = overallError;
                        }
                    }
                }
                onSyncResult(overallStatus, error);
            }

            @Override
            public void f(Context context, long unitId, Bundle extras) {
                // This event counts as the sync starting: the listener is told and the start
                // timeout is cancelled.
                onSyncStarted();
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                SyncBroadcastHelper.logIntent(intent.getAction(), intent.getExtras());
                super.onReceive(context, intent);
            }

            @Override
            public void a(Context context, long unitId, float progress, Bundle extras) {
                onProgress(progress);
            }

            @Override
            public void a(Context context, long unitId, com.garmin.android.lib.connectdevicesync.g.j reason, Bundle extras) {
                // Cancelled first, so the timeout cannot report a second result after a denial.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                switch (reason) {
                    // No result is reported here, and the timer is already cancelled, so the
                    // listener never gets onSyncComplete.
                    case DENIED_APP_WILL_HANDLE_SYNC:
                        LOG.warn("onSyncDenied: App wanted to handle sync. Why is FirstSyncHandler listening to broadcasts???");
                        break;
                    case DENIED_NO_INTERNET_CONNECTIVITY:
                    // These denials are reported as success, with the reason name as the error.
                    case DENIED_SYNC_CURRENTLY_IN_PROGRESS:
                        LOG.warn("onSyncDenied: Non-blocking failure: " + reason);
                        onSyncResult(0, reason.name());
                        break;
                    default:
                        LOG.error("onSyncDenied: Failure: " + reason);
                        onSyncResult(1, reason.name());
                }
            }
        };
    }

    private void registerReceiver() {
        syncReceiver.a(context);
    }

    private void unregisterReceiver() {
        syncReceiver.b(context);
    }

    public void scheduleRegister() {
        // The receiver is registered and unregistered on the main looper.
        mainHandler.post(() -> registerReceiver());
    }

    /**
     * Starts the sync process, this includes registering for sync related events and broadcasting
     * for the sync to start.
     */
    public void start() {
        if (started.compareAndSet(false, true)) {
            // The timeout starts before the sync request, so a request that never answers still
            // ends in a result.
            startTimeout();
            scheduleRegister();
            SyncBroadcastHelper.requestSync(deviceInfo, TAG, false, notifyServer);
        }
    }

    /**
     * Starts the timeout timer for the sync start.
     */
    public void startTimeout() {
        scheduleTimeout(TIMEOUT_MS);
    }

    public void scheduleUnregister() {
        mainHandler.post(() -> unregisterReceiver());
    }

    private void onSyncStarted() {
        FirstSyncListener listener = this.listener;
        if (listener != null) {
            listener.onSyncStarted();
        }

        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
    }

    /**
     * Schedules the timer to time-out the sync.
     * @param delayMs Time in milliseconds before the timeout fires.
     */
    public void scheduleTimeout(long delayMs) {
        // java.util.Timer refuses new tasks after cancel. Once the sync has started or been
        // denied, this throws IllegalStateException.
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, not the main thread, so the listener and callback are
                // called from there. The timer is cancelled, so its thread ends after this task.
                timeoutTimer.cancel();
                LOG.error("Timed out waiting for sync start");
                onSyncResult(1, "Sync start timeout");
            }
        }, delayMs);
    }

    private void onProgress(float progress) {
        FirstSyncListener listener = this.listener;
        if (listener != null) {
            listener.onSyncProgress(progress);
        }
    }

    /**
     * Result 0 means success. The receiver is unregistered on every call.
     */
    private void onSyncResult(int result, String error) {
        boolean success = (result == 0);
        if (listener != null) {
            listener.onSyncComplete(success, TextUtils.isEmpty(error) ? null : error);
        }
        scheduleUnregister();

        if (this.completionCallback != null) {
            this.completionCallback.onSyncFinished(success);
        }
    }

}
