/*
 * Tests a first-sync handler against a companion sync service that each test starts afresh with
 * unit 42 registered. Every listener and completion callback appends a string to one shared events
 * list, so a test can compare the exact sequence of callbacks. Work posted to the main looper runs
 * only when idle() drains it, so nothing is recorded before that call. The timeout test instead
 * waits for a timer thread.
 */
package com.garmin.health;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.garmin.android.lib.connectdevicesync.g;
import com.garmin.device.pairing.devices.DeviceInfoDTO;

import companion.CompanionSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FirstSyncHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, because the timeout test's callbacks are appended from the timer thread while
     * the test thread polls the size.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private CompanionSync companion;

    @Before
    public void setUp() throws Exception {
        new GarminHealthInitializer(context, GarminHealthService.class.getName());
        companion = CompanionSync.start(context);
        // Only unit 42 is known to the companion, so handler(99) is expected to be denied as an
        // unknown device.
        companion.addDevice(42);
    }

    @After
    public void tearDown() {
        companion.stop();
    }

    /**
     * Records "started", "progress <value>" and "complete <success> <error>" from the listener,
     * then "finished <success>" from the completion callback.
     */
    private FirstSyncHandler handler(long unitId) {
        return new FirstSyncHandler(context, new FirstSyncListener() {
            @Override
            public void onSyncStarted() {
                events.add("started");
            }

            @Override
            public void onSyncProgress(float progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onSyncComplete(boolean success, String error) {
                events.add("complete " + success + " " + error);
            }
        }, new DeviceInfoDTO(unitId, 1), success -> events.add("finished " + success), false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRequestsSyncThatCompanionBroadcastsDrive() {
        handler(42).start();
        // start() records nothing until the main looper is drained.
        assertTrue(events.isEmpty());
        idle();
        assertEquals(Arrays.asList("started", "progress 50.0", "progress 100.0", "complete true null", "finished true"), events);

        // A start broadcast after completion adds no event, so the list stays at five.
        companion.started(42);
        idle();
        assertEquals(5, events.size());
    }

    @Test
    public void denialsMapToResults() {
        // While offline, unit 42's denial still counts as success but carries the denial name as
        // its error. Unit 99, asked while online, is an unknown device and fails.
        companion.setOnline(false);
        handler(42).start();
        idle();
        companion.setOnline(true);
        handler(99).start();
        idle();
        assertEquals(Arrays.asList("complete true DENIED_NO_INTERNET_CONNECTIVITY", "finished true",
                "complete false DENIED_UNKNOWN_DEVICE", "finished false"), events);

        events.clear();
        // This handler is only registered, without start(), and this denial is expected to produce
        // no callback at all.
        handler(7).scheduleRegister();
        idle();
        companion.denied(7, g.j.DENIED_APP_WILL_HANDLE_SYNC);
        idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void failedSyncReportsFirstFailureTypeForItsUnitOnly() {
        handler(42).scheduleRegister();
        idle();
        // Progress for unit 43 must not reach the handler for unit 42.
        companion.progress(43, 10f);
        Bundle failure = new Bundle();
        // The upload type is empty, so the reported error is the download type rather than the
        // overall code.
        failure.putString("com.garmin.android.lib.connectdevicesync.EXTRA_UPLOAD_FAILURE_TYPE", "");
        failure.putString("com.garmin.android.lib.connectdevicesync.EXTRA_DOWNLOAD_FAILURE_TYPE", "DOWNLOAD");
        failure.putString("com.garmin.android.lib.connectdevicesync.EXTRA_OVERALL_FAILURE_CODE", "OVERALL");
        companion.finished(42, 2, failure);
        idle();
        assertEquals(Arrays.asList("complete false DOWNLOAD", "finished false"), events);
    }

    @Test
    public void noStartBeforeTimeoutFails() throws Exception {
        FirstSyncHandler handler = handler(42);
        handler.scheduleRegister();
        // The timeout is then set to 1 ms, and the loop below polls up to 200 × 10 ms for the two
        // events the timer thread appends.
        idle();
        // start() schedules TIMEOUT_MS (30 s) on the same java.util.Timer; a short delay takes that path
        handler.scheduleTimeout(1);
        for (int i = 0; i < 200 && events.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("complete false Sync start timeout", "finished false"), events);
        idle();
        // A start broadcast arriving after the timeout adds nothing.
        companion.started(42);
        idle();
        assertEquals(2, events.size());
    }
}
