/*
 * Exercises LoggingManager against a paired watch whose logging settings WatchLogging holds and
 * can change directly. The tests cover status reads, updates, the error states a request can end
 * in, snapshotting and restoring every source, and reading and deleting stored results. Each test
 * pairs the watch in setup with STRESS removed from its supported types, and forgets it
 * afterwards. The manager gets a main-looper handler and a sync check that reads the syncing
 * field, so a test can make the manager see a sync in progress. The status and update helpers turn
 * the callback API into a blocking call with a 10 s limit.
 */
package com.garmin.health.customlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.garmin.health.AbstractDeviceManager;
import com.garmin.health.LoggingDevice;
import com.garmin.health.PairedWatch;
import com.garmin.health.database.GHLoggingDatabaseManager;
import com.garmin.health.database.dtos.LoggingData;
import com.garmin.health.database.dtos.RawEcgLog;
import com.garmin.proto.generated.GDIHSAData.HSAFitLogConfig.LoggingType;
import com.google.common.util.concurrent.SettableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import watch.Watch;
import watch.WatchLogging;

@RunWith(RobolectricTestRunner.class)
public class LoggingManagerTest {

    private final Watch watch = new Watch();
    private final WatchLogging logging = new WatchLogging(watch);
    private LoggingDevice device;
    /**
     * Volatile because the manager's sync check reads it, and that read may happen off the test
     * thread.
     */
    private volatile boolean syncing;
    /**
     * The second argument ignores the address it is given and reports only the syncing flag.
     */
    private final LoggingManager manager = new LoggingManager(new Handler(Looper.getMainLooper()), mac -> syncing);

    /** The watch paired and connected, its logging types known. */
    static LoggingDevice pair(Watch watch) throws Exception {
        // The cast holds because the device paired here is a LoggingDevice; LoggingSyncTaskTest
        // also relies on this helper.
        LoggingDevice device = (LoggingDevice) PairedWatch.pair(watch);
        // Requests are judged against the supported types, so callers wait until the device knows
        // them.
        PairedWatch.until(() -> device.supportedLoggingTypes() != null);
        return device;
    }

    @Before
    public void pairWatch() throws Exception {
        // Removed before pairing so the types the device learns already lack STRESS, which
        // requestsThatCannotBeAnsweredByTheWatch relies on.
        logging.getSupportedTypes().remove(LoggingType.STRESS);
        device = pair(watch);
    }

    @After
    public void forgetWatch() {
        // Forgetting the watch after each test keeps the next test's pairing from meeting a device
        // already known to the manager.
        AbstractDeviceManager.getDeviceManager().forget(watch.getMacAddress());
    }

    private LoggingStatus status(DataSource source, boolean bypassCache) throws Exception {
        SettableFuture<LoggingStatus> result = SettableFuture.create();
        manager.requestLoggingStatus(device, source, result::set, bypassCache);
        // The time limit turns a callback that never arrives into a TimeoutException instead of a
        // hung test.
        return result.get(10, TimeUnit.SECONDS);
    }

    private LoggingStatus update(DataSource source, boolean state, int interval) throws Exception {
        SettableFuture<LoggingStatus> result = SettableFuture.create();
        manager.requestLoggingUpdate(device, source, state, interval, result::set, false);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void statusAndUpdateGiveWhatTheWatchHolds() throws Exception {
        logging.set(LoggingType.HEART_RATE, true, 60);
        // The status read reflects exactly what was set on the watch: on, every 60.
        assertEquals(new LoggingStatus(DataSource.HEART_RATE, LoggingStatus.State.LOGGING_ON, 60),
                status(DataSource.HEART_RATE, false));
        // PULSE_OX was never set, so it reads as off with interval 0.
        assertEquals(new LoggingStatus(DataSource.PULSE_OX, LoggingStatus.State.LOGGING_OFF, 0),
                status(DataSource.PULSE_OX, false));

        // The update answers the new state, and the checks below show that the watch now holds it
        // too.
        assertEquals(new LoggingStatus(DataSource.RESPIRATION, LoggingStatus.State.LOGGING_ON, 120),
                update(DataSource.RESPIRATION, true, 120));
        assertTrue(logging.isLogging(LoggingType.RESPIRATION));
        assertEquals(120, logging.interval(LoggingType.RESPIRATION));
        // Turning heart rate off answers interval 0, even though it was set to 60 above.
        assertEquals(new LoggingStatus(DataSource.HEART_RATE, LoggingStatus.State.LOGGING_OFF, 0),
                update(DataSource.HEART_RATE, false, 0));
        // the watch keeps its setting when it rejects an interval; the update answers that setting
        assertEquals(new LoggingStatus(DataSource.RAW_ACCELEROMETER, LoggingStatus.State.LOGGING_OFF, 0),
                update(DataSource.RAW_ACCELEROMETER, true, 5000));
    }

    @Test
    public void requestsThatCannotBeAnsweredByTheWatch() throws Exception {
        SettableFuture<LoggingStatus> nullDevice = SettableFuture.create();
        // A null device is answered without the watch: the callback gets ERROR_BAD_PARAMETERS and
        // the returned future is already done.
        Future<?> failed = manager.requestLoggingStatus(null, DataSource.STEPS, nullDevice::set, false);
        assertEquals(LoggingStatus.State.ERROR_BAD_PARAMETERS, nullDevice.get().getState());
        assertTrue(failed.isDone());

        // STRESS is missing from the supported types, so the cached list answers
        // LOGGING_TYPE_UNAVAILABLE without asking the watch.
        assertEquals(LoggingStatus.State.LOGGING_TYPE_UNAVAILABLE, status(DataSource.STRESS, false).getState());
        // asked anyway, the watch answers ERROR for a type it cannot log
        assertEquals(LoggingStatus.State.ERROR_BAD_PARAMETERS, status(DataSource.STRESS, true).getState());
        // 3601 is outside the heart rate range (LoggingUtilsTest lists it as invalid), so the
        // request is refused and the watch keeps interval 0.
        assertEquals(LoggingStatus.State.ERROR_BAD_PARAMETERS, update(DataSource.HEART_RATE, true, 3601).getState());
        assertEquals(0, logging.interval(LoggingType.HEART_RATE));

        // While the sync check reports true, updates answer BUSY_SYNCING; the flag is reset so the
        // later requests go through.
        syncing = true;
        assertEquals(LoggingStatus.State.BUSY_SYNCING, update(DataSource.HEART_RATE, true, 60).getState());
        syncing = false;

        // Delaying the watch's reply by 6 s makes the manager answer ERROR_TIMEOUT, and that
        // answer arrives within status()'s 10 s limit.
        logging.setReplyDelayMillis(6000);
        assertEquals(LoggingStatus.State.ERROR_TIMEOUT, status(DataSource.HEART_RATE, false).getState());

        // Once the watch is forgotten, the device counts as disconnected.
        AbstractDeviceManager.getDeviceManager().forget(watch.getMacAddress());
        // The callback is written to throw, and the state is read from the future the call
        // returns.
        assertEquals(new LoggingStatus(DataSource.STEPS, LoggingStatus.State.ERROR_DEVICE_DISCONNECTED),
                manager.requestLoggingStatus(device, DataSource.STEPS, s -> { throw new AssertionError(); }, false).get());
    }

    @Test
    public void snapshotTurnsLoggingOffAndRestoreTurnsItBackOn() throws Exception {
        logging.set(LoggingType.HEART_RATE, true, 60);
        logging.set(LoggingType.STEPS, true, 1);
        // Taking the snapshot also turns logging off on the watch, as the check below shows.
        List<LoggingStatus> snapshot = manager.snapshotLoggingStatuses(device);

        // One status for each DataSource, including the sources that were off.
        assertEquals(DataSource.values().length, snapshot.size());
        assertTrue(snapshot.contains(new LoggingStatus(DataSource.HEART_RATE, LoggingStatus.State.LOGGING_ON, 60)));
        assertTrue(snapshot.contains(new LoggingStatus(DataSource.STEPS, LoggingStatus.State.LOGGING_ON, 1)));
        assertFalse(logging.isLogging(LoggingType.HEART_RATE) || logging.isLogging(LoggingType.STEPS));

        // Restoring happens asynchronously, so the check waits with until instead of reading the
        // watch at once.
        manager.restoreLoggingStatuses(device, snapshot);
        PairedWatch.until(() -> logging.isLogging(LoggingType.HEART_RATE) && logging.isLogging(LoggingType.STEPS));
        assertEquals(60, logging.interval(LoggingType.HEART_RATE));
        // SPO2 was off in the snapshot and stays off, so restore only turns back on what was on.
        assertFalse(logging.isLogging(LoggingType.SPO2));
    }

    @Test
    public void storedResultsAreRefusedAtTheLicenceGateAndReadBehindIt() {
        String mac = device.address();
        // Left null so that, if the callback never ran, unboxing in assertFalse throws instead of
        // passing.
        Boolean[] found = {null};
        // Starting from a non-null result makes the null check below show that the callback ran
        // and passed null.
        LoggingResult[] fetched = {new LoggingResult()};
        manager.fetchLoggingResults(mac, 0, 5000, result -> fetched[0] = result);
        manager.checkLoggingResults(mac, 0, 5000, result -> found[0] = result);
        assertNull(fetched[0]);
        assertFalse(found[0]);

        // behind the gate: the database reads the manager makes
        GHLoggingDatabaseManager db = GHLoggingDatabaseManager.INSTANCE;
        RawEcgLog ecg = new RawEcgLog();
        ecg.setAddress(mac);
        ecg.setTimestamp(3000);
        ecg.setValues(new int[] {7, 8});
        db.getDatabase().loggingDaos().rawEcgDao().insert(Arrays.asList(ecg));
        // Two heart rate records for this address plus one at 2000 for another address, which
        // deletion must leave alone.
        db.getDatabase().loggingDaos().heartRateDao().insert(Arrays.asList(new LoggingData(mac, 1000, new int[] {61}),
                new LoggingData(mac, 2000, new int[] {62}), new LoggingData("F0:00:00:00:00:02", 2000, new int[] {99})));
        // The range 1500 to 3000 takes the 2000 heart rate record and the 3000 ECG record, but not
        // the 1000 one, so both ends count as inside.
        LoggingResult result = db.getLoggingResult(mac, 1500, 3000);
        assertEquals(1, result.getHeartRateList().size());
        assertEquals(62, result.getHeartRateList().get(0).getValues()[0]);
        assertEquals(8, result.getRawEcgList().get(0).getValues()[1]);
        assertTrue(result.getStepList().isEmpty());
        // 900 to 1000 touches the record at 1000, while 3001 to 9000 starts after the last record
        // at 3000.
        assertTrue(db.hasLoggingData(mac, 900, 1000));
        assertFalse(db.hasLoggingData(mac, 3001, 9000));

        // A delete whose start equals its end returns false; the wider range below then removes
        // the 2000 heart rate record.
        assertFalse(manager.deleteLoggingData(device, 2000, 2000));
        assertTrue(manager.deleteLoggingData(device, 1500, 2500));
        // Only the 1000 record is left, the ECG at 3000 lies outside the deleted range, and the
        // other address still has its record.
        assertEquals(1, db.getLoggingResult(mac, 0, 5000).getHeartRateList().size());
        assertEquals(1, db.getLoggingResult(mac, 0, 5000).getRawEcgList().size());
        assertTrue(db.hasLoggingData("F0:00:00:00:00:02", 2000, 2000));
    }
}
