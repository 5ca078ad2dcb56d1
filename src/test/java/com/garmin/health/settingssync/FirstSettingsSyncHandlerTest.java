/*
 * Tests the first-settings-sync handler against a simulated watch. The handler asks its listener
 * for a settings file, sends it when the watch requests the first sync, and reports start, finish
 * and a final callback, each recorded in events as a string. The tests poll the simulated watch
 * with until and advance the main looper by hand for the timed steps. The watch is paired before
 * every test and forgotten after it.
 */
package com.garmin.health.settingssync;

import static com.garmin.health.PairedWatch.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garmin.function.Consumer;
import com.garmin.health.AbstractDeviceManager;
import com.garmin.health.PairedWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import watch.Watch;
import watch.WatchSettingsSync;

@RunWith(RobolectricTestRunner.class)
public class FirstSettingsSyncHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Watch watch = new Watch();
    private final WatchSettingsSync watchSync = new WatchSettingsSync(watch);
    /**
     * Copy-on-write because callbacks may arrive off the test thread; entries are asserted in the
     * order they were added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final byte[] settings = "settings FIT bytes".getBytes();

    @Before
    public void setUp() throws Exception {
        PairedWatch.pair(watch);
    }

    @After
    public void tearDown() {
        AbstractDeviceManager.getDeviceManager().forget(watch.getMacAddress());
    }

    /**
     * The listener records start and finish and hands over the given file, which may be null. The
     * trailing lambda records the completion callback.
     */
    private FirstSettingsSyncHandler handler(String macAddress, File file) {
        return new FirstSettingsSyncHandler(context, new SettingsSyncListener() {
            @Override
            public void onSettingsSyncStarted() {
                events.add("started");
            }

            @Override
            public void onSettingsProgress(long progress) {
            }

            @Override
            public void onSettingsSyncFinished(boolean success) {
                events.add("finished " + success);
            }

            @Override
            public void requestSettingsFile(Consumer<File> consumer) {
                consumer.accept(file);
            }
        }, macAddress, watch.getUnitId(), success -> events.add("callback " + success));
    }

    private File settingsFile() throws Exception {
        // A temporary file holding known bytes, so that what the watch receives can be compared
        // with it.
        File file = File.createTempFile("settings", ".fit");
        Files.write(file.toPath(), settings);
        return file;
    }

    @Test
    public void sendsSettingsFileOnFirstSyncRequestThenReportsSuccess() throws Exception {
        File file = settingsFile();
        handler(watch.getMacAddress(), file).startSync();
        // Waits until the watch has recorded two sync results for this one run.
        until(() -> watchSync.getSyncResults().size() == 2);
        // The bytes the watch stored match the file's content.
        assertArrayEquals(settings, watchSync.file(128, 2));
        // The handler deletes the settings file once it has been sent.
        assertFalse(file.exists());
        // Advances the main looper so that posted and delayed reporting runs before the events are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("started", "finished true", "callback true"), events);
        assertEquals(Arrays.asList(true, true), watchSync.getSyncResults());
    }

    @Test
    public void missingFileOrRefusedTransferFails() throws Exception {
        // A null file from the listener makes the sync fail.
        handler(watch.getMacAddress(), null).startSync();
        until(() -> events.contains("callback false"));

        // Free space one byte short of the file makes the watch refuse the transfer.
        watchSync.setFreeSpace(settings.length - 1);
        File file = settingsFile();
        handler(watch.getMacAddress(), file).startSync();
        // Six events means three for each of the two failed runs.
        until(() -> events.size() == 6);
        assertEquals(Arrays.asList("started", "finished false", "callback false", "started", "finished false", "callback false"), events);
        until(() -> watchSync.getSyncResults().size() == 2);
        assertEquals(Arrays.asList(false, false), watchSync.getSyncResults());
        assertNull(watchSync.file(128, 2));
        // The file is deleted even when the transfer is refused.
        assertFalse(file.exists());
    }

    @Test
    public void noSyncRequestWithin30SecondsFails() {
        // No sync request ever comes for this address, so only the timeout can end the sync.
        handler("F0:00:00:00:00:99", null).startSync();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // At 29 s nothing has been reported, not even "started".
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 30 s the sync fails without a start event, and the callback follows the finish.
        assertEquals(Arrays.asList("finished false", "callback false"), events);
    }
}
