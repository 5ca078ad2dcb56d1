/*
 * Tests the logging sync path. The licensed LoggingSyncTask is refused at the licence gate and
 * reports nothing to its listeners. UngatedSync, a LoggingSync that forwards each hook to a
 * LoggingSyncTask but declares sync supported, runs the full path against the paired watch. That
 * path downloads the logging file, reports progress, parses and stores the records, and removes
 * the file. Recorder gathers the listener events, tagging any that arrive off the main looper, and
 * gathers the progress values. Each test pairs through LoggingManagerTest.pair and forgets the
 * watch afterwards. The last test holds two syncs in processing at once to check when the sync
 * stops counting as active.
 */
package com.garmin.health.customlog;

import static com.garmin.health.PairedWatch.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.garmin.health.AbstractDeviceManager;
import com.garmin.health.Device;
import com.garmin.health.SyncCategory;
import com.garmin.health.SyncDevice;
import com.garmin.health.database.DatabaseManager;
import com.garmin.health.database.GHLoggingDatabaseManager;
import com.garmin.health.database.dtos.LoggingData;
import com.garmin.health.sync.SyncProcessor;
import com.garmin.proto.generated.GDIHSAData.HSAFitLogConfig.LoggingType;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import watch.Watch;
import watch.WatchLogging;

@RunWith(RobolectricTestRunner.class)
public class LoggingSyncTaskTest {

    private final Watch watch = new Watch();
    private final WatchLogging logging = new WatchLogging(watch);
    private SyncDevice device;

    /** Records the events with the thread each came on. */
    private static class Recorder implements LoggingSyncListener {
        /**
         * Copy-on-write lists let listener calls from any thread append while the test thread
         * reads.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        /**
         * Volatile because until polls it from the test thread; the audit is the last event, so
         * tests wait on it.
         */
        volatile boolean audited;

        private void record(String event) {
            // An event reported off the main looper gets a suffix, so the exact-list check below
            // also proves that the calls arrive on the main thread.
            events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }

        @Override
        public void onSyncStarted(Device device) {
            record("started");
        }

        @Override
        public void onSyncProgress(Device device, int percentComplete) {
            progress.add(percentComplete);
        }

        @Override
        public void onSyncComplete(Device device) {
            record("complete");
        }

        @Override
        public void onSyncFailed(Device device, Exception e) {
            record("failed " + e);
        }

        @Override
        public void onSyncAuditComplete(Device device, boolean success, Callable<File> auditFile) {
            record("audit " + success);
            audited = true;
        }
    }

    /** LoggingSyncTask's work with the licence check left out, to run what the gate guards. */
    private static class UngatedSync extends LoggingSync<LoggingSyncListener> {
        private final LoggingSyncTask task;

        UngatedSync(SyncDevice device) {
            super(device);
            task = new LoggingSyncTask(device);
        }

        @Override
        protected SyncProcessor startPartialSync(SyncDevice device, SettableFuture<Throwable> error, Consumer<Integer> progress) {
            return task.startPartialSync(device, error, progress);
        }

        @Override
        protected ListenableFuture<Void> uploadLogData(SyncDevice device, byte[] cached) {
            return task.uploadLogData(device, cached);
        }

        @Override
        protected boolean isSyncComplete(SyncDevice device) {
            return task.isSyncComplete(device);
        }

        @Override
        protected boolean isSyncAllowed(SyncDevice device) {
            return task.isSyncAllowed(device);
        }

        @Override
        protected boolean isSyncSupported(SyncDevice device) {
            return true;
        }

        @Override
        public SyncCategory.Category getSyncType() {
            return task.getSyncType();
        }
    }

    @Before
    public void pairWatch() throws Exception {
        device = (SyncDevice) LoggingManagerTest.pair(watch);
    }

    @After
    public void forgetWatch() {
        AbstractDeviceManager.getDeviceManager().forget(watch.getMacAddress());
    }

    @Test
    public void syncIsRefusedAtTheLicenceGate() throws Exception {
        Recorder recorder = new Recorder();
        LoggingSyncTask task = new LoggingSyncTask(device);
        task.addListener(recorder);
        // The licence check makes shouldSync false, and downloadLoggedData then starts nothing and
        // reports no event, not even started.
        assertFalse(task.shouldSync());
        device.downloadLoggedData(recorder);
        assertFalse(device.isDownloadingLoggedData());
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void behindTheGateTheLoggingFileIsDownloadedParsedAndStored() throws Exception {
        // Heart rate every 60 s and raw accelerometer are switched on so that the downloaded file
        // holds records of both kinds.
        logging.set(LoggingType.HEART_RATE, true, 60);
        logging.set(LoggingType.RAW_ACCEL, true, 1);
        Recorder recorder = new Recorder();
        UngatedSync sync = new UngatedSync(device);
        sync.addListener(recorder);

        // startSync returns true when the sync starts.
        assertTrue(sync.startSync());
        until(() -> recorder.audited);
        // Exactly these three events in this order, and none carries the off-main suffix.
        assertEquals(List.of("started", "complete", "audit true"), recorder.events);
        // Progress never goes backwards from one report to the next.
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.toString(), recorder.progress.get(i) >= recorder.progress.get(i - 1));
        }
        // download chunks fill the first half, parsing and storing the second
        assertTrue(recorder.progress.toString(), recorder.progress.size() > 3 && recorder.progress.get(1) < 50);
        // The last report is 100, and the sync is no longer active once it has been audited.
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        assertFalse(sync.isSyncing());

        // Reads everything stored for this address, from time 0 to Long.MAX_VALUE.
        LoggingResult stored = GHLoggingDatabaseManager.INSTANCE.getLoggingResult(device.address(), 0, Long.MAX_VALUE);
        List<LoggingData> heartRates = stored.getHeartRateList();
        assertEquals(3, heartRates.size());
        // Consecutive stored records lie 60000 ms apart, matching the 60 s interval set on the
        // watch.
        assertEquals(60000, heartRates.get(2).getTimestamp() - heartRates.get(1).getTimestamp());
        assertArrayEquals(new int[] {20}, heartRates.get(0).getValues());
        assertArrayEquals(new int[] {90, 91, 92}, stored.getRawAccelerometerList().get(0).getValues());
        // The newest record falls within 5 s of the current clock, so stored timestamps are real
        // times rather than offsets.
        assertTrue(Math.abs(System.currentTimeMillis() - heartRates.get(2).getTimestamp()) < 5000);
        // the file was processed and removed
        assertTrue(DatabaseManager.getInstance().getDatabase().fitFileDao().getLoggingFiles(device.unitId()).isEmpty());
    }

    @Test
    public void aSyncStartedWhileAFailedOnesDataIsProcessedStaysActive() throws Exception {
        logging.set(LoggingType.HEART_RATE, true, 60);
        BlockingQueue<SettableFuture<Throwable>> processing = new LinkedBlockingQueue<>();
        AtomicInteger uploads = new AtomicInteger();
        Recorder recorder = new Recorder();
        // Each partial sync parks its error future in the queue and returns an empty
        // SyncProcessor, so a sync stays in processing until the test completes that future. The
        // first upload fails with an IOException and later ones succeed.
        UngatedSync sync = new UngatedSync(device) {
            @Override
            protected SyncProcessor startPartialSync(SyncDevice device, SettableFuture<Throwable> error, Consumer<Integer> progress) {
                processing.add(error);
                return new SyncProcessor();
            }

            @Override
            protected ListenableFuture<Void> uploadLogData(SyncDevice device, byte[] cached) {
                return uploads.getAndIncrement() == 0 ? Futures.immediateFailedFuture(new IOException("disk full")) : Futures.immediateFuture(null);
            }
        };
        sync.addListener(recorder);

        assertTrue(sync.startSync());
        // poll waits up to 10 s; a null result would make the set below throw.
        SettableFuture<Throwable> failed = processing.poll(10, TimeUnit.SECONDS);
        // A second start is accepted while the first sync is still processing.
        assertTrue(sync.startSync());
        SettableFuture<Throwable> second = processing.poll(10, TimeUnit.SECONDS);
        failed.set(null);
        // Completing the first sync lets it finish and be audited, but the sync must still be
        // active because the second one is still processing.
        until(() -> recorder.audited);
        assertTrue(sync.isSyncing());
        second.set(null);
        // The sync becomes inactive only after the second one is completed too.
        until(() -> !sync.isSyncing());
    }
}
