/*
 * Tests the real-time data manager against a simulated watch that is paired before each test and
 * forgotten after it. It covers enabling and disabling data types on the watch, restoring the
 * recorded types after the link drops, and delivering readings to listeners. The tests poll the
 * simulated sensors with PairedWatch.until until the expected streaming state appears, and they
 * drive the main looper by hand wherever delivery is posted to it. The manager is one shared
 * instance, so the teardown disables every type and each test removes the listeners it added,
 * keeping state from leaking into the next test.
 */
package com.garmin.health.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeParser;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.AbstractDeviceManager;
import com.garmin.health.Device;
import com.garmin.health.PairedWatch;
import com.garmin.health.RealTimeSession;
import com.garmin.internal.util.GarminTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import watch.Watch;
import watch.WatchRealTime;

@RunWith(RobolectricTestRunner.class)
public class RealTimeDataManagerImplTest {

    /**
     * The pair most tests enable together. An EnumSet equals any Set with the same members, which
     * the queryEnabledTypes assertions rely on.
     */
    private static final Set<RealTimeDataType> HR_AND_ACCELEROMETER = EnumSet.of(RealTimeDataType.HEART_RATE, RealTimeDataType.ACCELEROMETER);

    private final Watch watch = new Watch();
    private WatchRealTime sensors;
    private Device device;
    /**
     * A singleton, so the enabled types and listeners it holds outlive a single test unless they
     * are cleaned up.
     */
    private final RealTimeDataManagerImpl manager = RealTimeDataManagerImpl.getInstance();

    /** Records readings and the thread they came on. */
    private static class Recorder implements RealTimeDataListener {
        /**
         * Copy-on-write lists, because readings can be added on a thread other than the test
         * thread that reads them.
         */
        final List<RealTimeResult> results = new CopyOnWriteArrayList<>();
        final List<Thread> threads = new CopyOnWriteArrayList<>();

        @Override
        public void onDataUpdate(String macAddress, RealTimeDataType type, RealTimeResult result) {
            results.add(result);
            threads.add(Thread.currentThread());
        }
    }

    @Before
    public void pairWatch() throws Exception {
        // Wraps the same watch the pairing uses, so its streaming state shows what the manager
        // actually asked the watch for.
        sensors = new WatchRealTime(watch);
        device = PairedWatch.pair(watch);
    }

    @After
    public void forgetWatch() {
        // Pairing may have thrown in setUp, leaving device null; then nothing was enabled or
        // paired and there is nothing to undo.
        if (device == null) {
            return;
        }
        // Disables every type before forgetting the watch, so the shared manager holds no enabled
        // types for this address when the next test starts.
        manager.disableRealTimeData(watch.getMacAddress(), EnumSet.allOf(RealTimeDataType.class));
        AbstractDeviceManager.getDeviceManager().forget(watch.getMacAddress());
    }

    /**
     * True only when every type in the set is streaming; an empty set gives true.
     */
    private boolean streaming(Set<RealTimeDataType> types) {
        for (RealTimeDataType type : types) {
            if (!sensors.isStreaming(type)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void enablesDisablesRestoresOnReconnectAndReports() throws Exception {
        // The rate is set on the device before enabling, and the watch is expected to run its
        // accelerometer at 50 once streaming starts.
        device.samplingFrequency(AccelerometerSamplingRate.HZ_50);
        manager.enableRealTimeData(watch.getMacAddress(), HR_AND_ACCELEROMETER);
        // Enabling takes effect asynchronously, so the test waits until both sensors report
        // streaming.
        PairedWatch.until(() -> streaming(HR_AND_ACCELEROMETER));
        assertEquals(50, sensors.getAccelerometerRate());
        assertEquals(HR_AND_ACCELEROMETER, manager.queryEnabledTypes(watch.getMacAddress()));

        // The watch drops the link; the device manager reconnects and the recorded types come back.
        watch.disconnect();
        // The disconnect stops streaming at once, so this is checked before the reconnect can
        // restore it.
        assertFalse(sensors.isStreaming(RealTimeDataType.HEART_RATE));
        // No second enable call is made; the types come back only because the manager recorded
        // them.
        PairedWatch.until(() -> streaming(HR_AND_ACCELEROMETER));

        manager.disableRealTimeData(watch.getMacAddress(), HR_AND_ACCELEROMETER);
        PairedWatch.until(() -> !sensors.isStreaming(RealTimeDataType.HEART_RATE) && !sensors.isStreaming(RealTimeDataType.ACCELEROMETER));
        // After a full disable the query gives an empty set, not null.
        assertTrue(manager.queryEnabledTypes(watch.getMacAddress()).isEmpty());

        try {
            // An address with no paired device is refused with IllegalArgumentException instead of
            // being recorded.
            manager.enableRealTimeData("F0:00:00:00:00:99", HR_AND_ACCELEROMETER);
            fail("enabled for a device that is not paired");
        } catch (IllegalArgumentException expected) {
            // not paired
        }
    }

    @Test
    public void disablingSomeTypesKeepsTheOthersForReconnect() throws Exception {
        manager.enableRealTimeData(watch.getMacAddress(), HR_AND_ACCELEROMETER);
        PairedWatch.until(() -> streaming(HR_AND_ACCELEROMETER));
        // Only the accelerometer is removed, so heart rate stays in the recorded set.
        manager.disableRealTimeData(watch.getMacAddress(), EnumSet.of(RealTimeDataType.ACCELEROMETER));
        PairedWatch.until(() -> !sensors.isStreaming(RealTimeDataType.ACCELEROMETER));
        watch.disconnect();
        // After the reconnect only heart rate is restored, which shows that the partial disable
        // narrowed the recorded set instead of clearing it.
        PairedWatch.until(() -> sensors.isStreaming(RealTimeDataType.HEART_RATE));
        assertFalse(sensors.isStreaming(RealTimeDataType.ACCELEROMETER));
    }

    @Test
    public void noTypeIsEnabledWithoutASession() {
        // An address the manager has never seen yields an empty set.
        assertTrue(manager.queryEnabledTypes("F0:00:00:00:00:99").isEmpty());
    }

    @Test
    public void notificationsAreParsedAndRefusedAtTheLicenceGate() throws Exception {
        Recorder partner = new Recorder();
        manager.addRealTimeDataListener(partner, HR_AND_ACCELEROMETER);
        device.samplingFrequency(AccelerometerSamplingRate.HZ_100);
        manager.enableRealTimeData(watch.getMacAddress(), HR_AND_ACCELEROMETER);
        PairedWatch.until(() -> streaming(HR_AND_ACCELEROMETER));
        // A fixed instant, so the simulated heart rate and the timestamps checked below are
        // deterministic.
        long second = TimeUnit.SECONDS.toMillis(1_700_000_000L);
        // heart rate + 100 samples in blocks of 39, 39 and 22
        assertEquals(4, sensors.sample(second));
        // Runs anything posted to the main thread. The partner still gets nothing, because the
        // manager refuses the readings at its gate.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(partner.results.isEmpty());
        manager.removeRealTimeDataListener(partner, HR_AND_ACCELEROMETER);

        // What the session hands on to the gate: the watch's notifications, parsed.
        Recorder session = new Recorder();
        // The recorder is registered directly with the session, bypassing the manager, to observe
        // what parsing alone produces.
        RealTimeSession.forDevice(watch.getMacAddress()).enable(session, RealTimeDataType.HEART_RATE);
        RealTimeSession.forDevice(watch.getMacAddress()).enable(session, RealTimeDataType.ACCELEROMETER, 100);
        long next = second + 1000;
        sensors.sample(next);
        // Four results arrive, one heart rate reading and three accelerometer blocks, the same
        // count that sample returned.
        PairedWatch.until(() -> session.results.size() == 4);
        long seconds = GarminTime.toGarminTime(next, TimeUnit.MILLISECONDS, TimeUnit.SECONDS);
        // The simulated heart rate comes from the converted seconds; for example, a remainder of
        // 12 gives 72.
        assertEquals(60 + seconds % 40, session.results.get(0).getValue());
        assertEquals(next, session.results.get(0).getTimestamp());
        // The third result is the second accelerometer block. At 100 Hz each sample takes 10 ms,
        // so a block of 39 starts 39 × 10 = 390 ms after the first.
        assertEquals(next + 390, session.results.get(2).getTimestamp());
        // The last block holds the remaining 100 − 39 − 39 = 22 samples.
        assertEquals(22, session.results.get(3).getAccelerations().length);
        assertEquals(1000, session.results.get(3).getAccelerations()[0][2]);

        // A repeated accelerometer block is dropped, and none is taken after deinit.
        sensors.sample(next);
        RealTimeParser.deinit();
        sensors.sample(next + 1000);
        PairedWatch.until(() -> session.results.size() >= 6);
        // The short sleep gives late deliveries time to arrive, so the exact count of six shows
        // that nothing more was added.
        Thread.sleep(100);
        assertEquals(6, session.results.size());
        // Once deinitialised, the parser returns null instead of a result.
        assertNull(RealTimeParser.parse(RealTimeDataType.HEART_RATE, new byte[3]));
    }

    @Test
    public void behindTheGateDispatchReachesEveryListenerOfTheTypeOnTheMainThread() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder steps = new Recorder();
        manager.addRealTimeDataListener(first, EnumSet.of(RealTimeDataType.HEART_RATE));
        manager.addRealTimeDataListener(second, EnumSet.of(RealTimeDataType.HEART_RATE, RealTimeDataType.STEPS));
        manager.addRealTimeDataListener(steps, EnumSet.of(RealTimeDataType.STEPS));
        // Removing only STEPS from the second listener leaves its HEART_RATE registration in
        // place.
        manager.removeRealTimeDataListener(second, EnumSet.of(RealTimeDataType.STEPS));

        // Reads the private per-type map by reflection to check each listener's membership.
        Map<RealTimeDataType, Set<RealTimeDataListener>> byType = ReflectionHelpers.getField(manager, "listenersByType");
        assertEquals(EnumSet.of(RealTimeDataType.HEART_RATE), typesOf(byType, second));
        assertEquals(EnumSet.of(RealTimeDataType.STEPS), typesOf(byType, steps));

        // The gated part of onDataUpdate: one post per listener of the type to the main thread.
        RealTimeResult reading = new RealTimeResult(1L, 72);
        // The manager's own handler, so the posts below land on the same looper the manager uses.
        Handler mainHandler = ReflectionHelpers.getField(manager, "mainHandler");
        for (RealTimeDataListener listener : byType.get(RealTimeDataType.HEART_RATE)) {
            // Posts one call to the private static dispatchUpdate for each heart-rate listener, as
            // onDataUpdate does once a reading passes the gate.
            mainHandler.post(() -> ReflectionHelpers.callStaticMethod(RealTimeDataManagerImpl.class, "dispatchUpdate",
                    ReflectionHelpers.ClassParameter.from(RealTimeDataListener.class, listener),
                    ReflectionHelpers.ClassParameter.from(String.class, watch.getMacAddress()),
                    ReflectionHelpers.ClassParameter.from(RealTimeDataType.class, RealTimeDataType.HEART_RATE),
                    ReflectionHelpers.ClassParameter.from(RealTimeResult.class, reading)));
        }
        // Nothing posted runs until the main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        for (Recorder recorder : new Recorder[]{first, second}) {
            assertSame(reading, recorder.results.get(0));
            // Each listener was called on the main looper's thread, not on the test thread.
            assertSame(Looper.getMainLooper().getThread(), recorder.threads.get(0));
        }
        // The listener registered only for STEPS receives no heart-rate reading.
        assertTrue(steps.results.isEmpty());
        for (Recorder recorder : new Recorder[]{first, second, steps}) {
            // The manager is shared, so every registration is removed to keep it out of later
            // tests.
            manager.removeRealTimeDataListener(recorder, EnumSet.allOf(RealTimeDataType.class));
        }
    }

    /**
     * Collects the types whose listener set contains the given listener; a listener found in no
     * set gives an empty EnumSet.
     */
    private static Set<RealTimeDataType> typesOf(Map<RealTimeDataType, Set<RealTimeDataListener>> byType, RealTimeDataListener listener) {
        Set<RealTimeDataType> types = EnumSet.noneOf(RealTimeDataType.class);
        for (Map.Entry<RealTimeDataType, Set<RealTimeDataListener>> entry : byType.entrySet()) {
            if (entry.getValue().contains(listener)) {
                types.add(entry.getKey());
            }
        }
        return types;
    }
}
