/*
 * Runs one logging sync at a time for a device connection and turns its callbacks into listener
 * events. startSync checks the subclass's support and permission hooks, stores a fresh
 * SyncDispatcher in currentSync, announces the start, and runs the SyncController's sync on the
 * LoggingManager executor for that address. The controller calls back here: download progress is
 * forwarded as it arrives, while completion or failure moves to a worker thread that runs the
 * subclass's partial sync processing and then emits complete or failed and audit events.
 * currentSync is cleared once isSyncComplete returns true, either right away or by polling every
 * five seconds. Each listener event is posted to the main thread through the dispatcher's Handler.
 */
package com.garmin.health.customlog;

import android.os.Handler;
import android.os.Looper;

import com.garmin.health.AbstractDeviceManager;
import com.garmin.health.Device;
import com.garmin.health.DeviceConnection;
import com.garmin.health.SyncCache;
import com.garmin.health.SyncController;
import com.garmin.health.SyncData;
import com.garmin.health.SyncDevice;
import com.garmin.health.sync.AbstractSyncListener;
import com.garmin.health.sync.SyncProcessor;
import com.garmin.internal.util.ExecutorHolder;
import com.garmin.internal.util.Logger2;
import com.google.common.collect.MapMaker;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Base class that runs a logging sync for one device connection and forwards
 * sync events to the registered listeners on the main thread.
 */
public abstract class LoggingSync<T extends AbstractSyncListener> implements SyncController.SyncListener {

    private static final Logger2 log = Logger2.getLogger(LoggingSync.class);
    // We will keep a cache of all of the sync data we've received, indexed by the device address.
    private static final ConcurrentMap<String, SyncData> deviceCache = new MapMaker().weakValues().makeMap();

    /**
     * Performs the transfer and reports back through this object, which it holds as its listener.
     */
    private final SyncController syncer;

    private final SyncDevice connection;

    /**
     * Non-null from startSync until the sync is seen as finished. It is the guard against
     * overlapping syncs and the target of every event.
     */
    private final AtomicReference<SyncDispatcher> currentSync = new AtomicReference<>(null);

    /**
     * Iterating this set works on a snapshot, so listeners added or removed during a dispatch do
     * not disturb a loop that is already running.
     */
    private final Set<AbstractSyncListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Processes downloaded data. The returned processor supplies the audit file and success flag.
     * A non-null value in the error future sends the caller down the failure path. The consumer
     * receives processing progress on a 0 to 100 scale, which the callers rescale.
     */
    protected abstract SyncProcessor startPartialSync(SyncDevice connection,
            SettableFuture<Throwable> error,
            Consumer<Integer> progress);

    /**
     * Reached through submitLogData, which supplies this instance's connection.
     */
    protected abstract ListenableFuture<Void> uploadLogData(SyncDevice connection,
            byte[] cached);

    /**
     * Decides whether currentSync can be cleared right away or must be polled for by
     * scheduleFinishCheck.
     */
    protected abstract boolean isSyncComplete(SyncDevice connection);

    /**
     * Checked by startSync after isSyncSupported. A false result cancels the sync just as an
     * active sync does.
     */
    protected abstract boolean isSyncAllowed(SyncDevice connection);

    protected abstract boolean isSyncSupported(SyncDevice connection);

    /**
     * Builds the controller around the address's existing cache entry, or a new one. It then
     * stores the controller's sync data under that address, replacing what was there.
     */
    public LoggingSync(SyncDevice connection) {
        this.syncer = new SyncController(connection, getOrCreateCacheEntry(connection.address()));
        this.syncer.setListener(this);
        this.connection = connection;
        deviceCache.put(connection.address(), this.syncer.getSyncData());
    }

    /**
     * Wraps isSyncComplete as a Callable for the scheduled executor. An exception thrown here
     * reaches onFailure and triggers another poll.
     */
    private Boolean checkSyncDone() throws Exception {
        return isSyncComplete(this.connection);
    }

    /**
     * Polls isSyncComplete every 5 seconds and, once it returns true, clears currentSync if it still
     * holds the given sync. A false, null or failed check schedules another poll, so polling
     * continues until completion is seen.
     */
    private void scheduleFinishCheck(SyncDispatcher sync) {
        // Each retry is a new scheduled task rather than a nested call, so polling does not grow
        // the call stack.
        Futures.addCallback(
                ExecutorHolder.getScheduledExecutor().schedule(this::checkSyncDone, 5L, TimeUnit.SECONDS),
                new FutureCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (result != null && result) {
                            currentSync.compareAndSet(sync, null);
                        } else {
                            scheduleFinishCheck(sync);
                        }
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        log.debug("Failure finalizing sync operation...", t);
                        scheduleFinishCheck(sync);
                    }
                },
                ExecutorHolder.getExecutor());
    }

    /**
     * Returns true only when a new sync was started. An unsupported device returns false before
     * anything else is checked.
     */
    protected boolean startSync() {
        final boolean syncSupported = isSyncSupported(this.connection);
        if (!syncSupported) {
            log.warn("Protobuf Sync Cancelled, Not Supported");
            return false;
        }
        boolean syncAllowed = isSyncAllowed(this.connection);
        if (this.currentSync.get() == null && syncAllowed) {
            // The dispatcher is stored before the controller starts, so controller callbacks find
            // an active sync.
            this.currentSync.set(new SyncDispatcher());
            currentSync.get().startSyncFor(this.connection);
            log.debug("Attempting Sync On Worker Thread");
            // syncer.sync runs on the executor chosen for this device address, not on the caller's
            // thread.
            LoggingManager.executorFor(this.connection.address()).submit(this.syncer::sync);
            return true;
        } else {
            log.warn("Logging sync cancelled, another sync is already in progress.");
            return false;
        }
    }

    /**
     * Reuses the entry stored for the address, or stores a new SyncCache first. The result is cast
     * to SyncCache.
     */
    private static SyncCache getOrCreateCacheEntry(String deviceAddress) {
        if (deviceCache.get(deviceAddress) == null) {
            deviceCache.put(deviceAddress, new SyncCache());
        }
        return (SyncCache) deviceCache.get(deviceAddress);
    }

    /**
     * @return - Current sync status.
     */
    public final boolean isSyncing() {
        // Stays true after the download ends until isSyncComplete succeeds, or until a download
        // failure clears it.
        return this.currentSync.get() != null;
    }

    public static List<SyncData> getCachedDataList(String address) {
        // Always one element: the address's cache entry, which is created if absent.
        return Collections.singletonList (getOrCreateCacheEntry(address));
    }

    @Override
    public final void onFileDownloadComplete(int percentComplete) {
        log.debug("Logging file download complete.");
        // The dispatcher is read on the callback thread before the handoff. If no sync is active,
        // handleDownloadComplete returns without doing anything.
        SyncDispatcher sync = this.currentSync.get();
        ExecutorHolder.getExecutor().submit(() -> handleDownloadComplete(sync, percentComplete));
    }

    @Override
    public final ListenableFuture<Void> submitLogData(byte[] cached) {
        return uploadLogData(this.connection, cached);
    }

    @Override
    public final void onFileDownloadFailed(Throwable error, int percentComplete) {
        log.debug("Logging file download failed:", error);
        // Clears currentSync at once, so progress that arrives after the failure is not forwarded
        // and isSyncing reports false while the failure is processed.
        SyncDispatcher sync = this.currentSync.getAndSet(null);
        ExecutorHolder.getExecutor().submit(() -> handleDownloadFailure(sync, percentComplete, error));
    }

    /**
     * Unregisters a previously added listener.
     * @param listener - {@link AbstractSyncListener} instance
     * @return - true if the old listener was successfully removed, false if it wasn't registered
     */
    public final boolean removeListener(T listener) {
        return this.listeners.remove(listener);
    }

    private void handleDownloadFailure(SyncDispatcher sync, int percentComplete, Throwable error) {
        if (sync == null) {
            return;
        }
        // Partial data is still processed after a failed download. The progress it reports stays
        // pinned at the download percentage (see reportFailedProgress).
        SettableFuture<Throwable> errorStatus = SettableFuture.create();
        SyncProcessor syncProcessor =
                startPartialSync(this.connection,
                        errorStatus, processingProgress -> reportFailedProgress(percentComplete, sync, processingProgress));
        Throwable partialSyncError = ExecutorHolder.await(errorStatus);
        // By this point currentSync was already cleared in onFileDownloadFailed, so these steps
        // leave it as they find it unless it still holds this sync.
        if (isSyncComplete(this.connection)) {
            currentSync.compareAndSet(sync, null);
        } else {
            scheduleFinishCheck(sync);
        }
        if (partialSyncError != null) {
            log.debug("Logging sync download failure, followed by partial sync processing failure:",
                    partialSyncError);
        }
        // Listeners receive the original download error. A partial-processing error is only
        // logged, and the audit is always reported as unsuccessful.
        sync.notifyFailedFor(this.connection, (Exception) error);
        sync.notifyAuditFor(this.connection, false, syncProcessor.getAuditFile());
    }

    /**
     * Processing progress is only logged. Listeners keep seeing the last download percentage.
     */
    private void reportFailedProgress(int percentComplete,
            SyncDispatcher sync,
            Integer processingProgress) {
        log.verbose("Processing results from failed logging sync. Progress=[%d%%]" +
                        " listener will report current download progress=[%d%%]",
                processingProgress,
                percentComplete
        );
        sync.notifyProgressFor(this.connection, percentComplete);
    }

    private void handleDownloadComplete(SyncDispatcher sync, int percentComplete) {
        if (sync == null) {
            return;
        }
        // Download progress fills the first percentComplete points of the bar, and processing
        // fills the rest.
        int remainingPercentage = 100 - percentComplete;
        SettableFuture<Throwable> errorStatus = SettableFuture.create();
        SyncProcessor syncProcessor = startPartialSync(this.connection,
                errorStatus, processingProgress -> reportScaledProgress(remainingPercentage,
                        percentComplete,
                        sync,
                        processingProgress));
        Throwable partialSyncError = ExecutorHolder.await(errorStatus);
        if (isSyncComplete(this.connection)) {
            currentSync.compareAndSet(sync, null);
        } else {
            scheduleFinishCheck(sync);
        }
        // A null error means processing succeeded, so listeners get the complete event and an
        // audit whose success comes from the processor. A non-null error gets a failed event and
        // an unsuccessful audit.
        if (partialSyncError == null) {
            sync.completeFor(this.connection);
            sync.notifyAuditFor(this.connection, syncProcessor.isSuccessful(), syncProcessor.getAuditFile());
        } else {
            sync.notifyFailedFor(this.connection, (Exception) partialSyncError);
            sync.notifyAuditFor(this.connection, false, syncProcessor.getAuditFile());
        }
    }

    private void reportScaledProgress(int remainingPercentage,
            int percentComplete,
            SyncDispatcher sync,
            Integer processingProgress) {
        // With percentComplete 60, remainingPercentage is 40. Processing at 50 gives 0.5 × 40 =
        // 20, which is reported as 80. Processing at 100 reports 100.
        float progressInMiddleSection =
                (float) processingProgress / 100.0f * remainingPercentage;
        int syncingProgress = percentComplete + Math.round(progressInMiddleSection);
        sync.notifyProgressFor(this.connection, syncingProgress);
    }

    @Override
    public final void onFileDownloadProgress(int percentComplete) {
        // Progress that arrives when no sync is active is dropped.
        SyncDispatcher sync = this.currentSync.get();
        if (sync != null) {
            log.verbose("Logging file download progress [%d%%].", percentComplete);
            sync.notifyProgressFor(this.connection, percentComplete);
        }
    }

    /**
     * Registers a new listener on this helper.
     *
     * @param listener - {@link AbstractSyncListener} instance
     * @return - true if the new listener was added, false if it is already registered
     */
    public final boolean addListener(T listener) {
        return this.listeners.add(listener);
    }

    /**
     * Turns each sync event into one main-thread post per registered listener. Each event looks up
     * the Device by the connection's address.
     */
    private class SyncDispatcher implements AbstractSyncListener {

        private static void notifyProgress(final AbstractSyncListener listener,
                final Device device,
                final int progress) {
            listener.onSyncProgress(device, progress);
        }

        private static void notifyStarted(final AbstractSyncListener listener, final Device device) {
            listener.onSyncStarted(device);
        }

        private static void notifyComplete(final AbstractSyncListener listener, final Device device) {
            listener.onSyncComplete(device);
        }

        private static void notifyFailed(final AbstractSyncListener listener,
                final Device device,
                final Exception e) {
            listener.onSyncFailed(device, e);
        }

        private static void notifyAuditComplete(final AbstractSyncListener listener,
                final Device device,
                final boolean success,
                final Callable<File> socHistory) {
            listener.onSyncAuditComplete(device, success, socHistory);
        }

        private Handler handler;

        SyncDispatcher() {
            // Built on the main looper, so posts land on the main thread whichever thread creates
            // the dispatcher or fires the event.
            this.handler = new Handler(Looper.getMainLooper());
        }

        public void startSyncFor(DeviceConnection connection) {
            this.onSyncStarted(getDevice(connection));
        }

        private SyncDevice getDevice(DeviceConnection connection) {
            // Looks the device up by address through the device manager and casts it to
            // SyncDevice.
            return (SyncDevice) AbstractDeviceManager.getDeviceManager().getDevice(connection.address());
        }

        public void completeFor(DeviceConnection connection) {
            this.onSyncComplete(getDevice(connection));
        }

        public void notifyProgressFor(DeviceConnection connection, int percentComplete) {
            this.onSyncProgress(getDevice(connection), percentComplete);
        }

        public void notifyAuditFor(DeviceConnection connection,
                boolean validBulkSync,
                Callable<File> socHistory) {
            this.onSyncAuditComplete(getDevice(connection), validBulkSync, socHistory);
        }

        public void notifyFailedFor(DeviceConnection connection,
                Exception deviceExceptionThrowable) {
            this.onSyncFailed(getDevice(connection), deviceExceptionThrowable);
        }

        @Override
        public void onSyncStarted(Device device) {
            // The device is resolved once per event, and every listener receives that same value.
            for (final AbstractSyncListener listener : LoggingSync.this.listeners) {
                this.handler.post(() -> notifyStarted(listener, device));
            }
        }

        @Override
        public void onSyncComplete(Device device) {
            for (final AbstractSyncListener listener : LoggingSync.this.listeners) {
                this.handler.post(() -> notifyComplete(listener, device));
            }
        }

        @Override
        public void onSyncProgress(Device device, int percentComplete) {
            for (final AbstractSyncListener listener : LoggingSync.this.listeners) {
                this.handler.post(() -> notifyProgress(listener, device, percentComplete));
            }
        }

        @Override
        public void onSyncFailed(Device device, Exception deviceExceptionThrowable) {
            for (final AbstractSyncListener listener : LoggingSync.this.listeners) {
                this.handler.post(() -> notifyFailed(listener, device, deviceExceptionThrowable));
            }
        }

        @Override
        public void onSyncAuditComplete(Device device, boolean validBulkSync, Callable<File> socHistory) {
            for (AbstractSyncListener listener : LoggingSync.this.listeners) {
                this.handler.post(() -> notifyAuditComplete(listener, device, validBulkSync, socHistory));
            }
        }
    }
}
