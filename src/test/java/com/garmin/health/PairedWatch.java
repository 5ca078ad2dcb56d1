/*
 * Sets up the library under Robolectric and pairs the Watch with it, then hands back the connected
 * Device. until polls a condition while draining the main looper, and pair relies on it, because
 * pairing callbacks and state changes only arrive as the looper runs. pair enables the shadow
 * Bluetooth adapter, clears the watch's bonded flag and installs it into the application, then
 * starts the library. It asks the device manager to pair a scanned device built from the watch's
 * address and name, answering the passkey request with the watch's own passkey. Other test classes
 * call pair from their setup and forget the watch afterwards.
 */
package com.garmin.health;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.garmin.health.bluetooth.PairingFailedException;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import watch.Watch;

/** Test helper: the library set up and the watch stand-in paired and connected. */
public final class PairedWatch {
    private PairedWatch() {
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pass, so a condition that already holds returns at
        // once; 1000 passes with a 10 ms sleep each give the 10 s bound, plus whatever the idling
        // takes.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Runs everything queued on the main looper, so callbacks posted there are delivered
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final check after the loop turns a timeout into a test failure instead of a silent
        // return.
        assertTrue(condition.getAsBoolean());
    }

    public static Device pair(Watch watch) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch.setBonded(false);
        watch.install(app);
        // The initializer is built only for its effect of starting the library, and the instance
        // is not kept.
        new GarminHealthInitializer(app, GarminHealthService.class.getName());
        // An AtomicReference lets the callback store the device while the lambda given to until
        // reads it, since both need an effectively final holder.
        AtomicReference<Device> device = new AtomicReference<>();
        AbstractDeviceManager.getDeviceManager().pair(
                new ScannedBleDevice(watch.getMacAddress(), watch.getName(), "9047", DeviceModel.FORERUNNER_245, null),
                new PairingCallback() {
                    @Override
                    public void authRequested(AuthCompletion completion) {
                        // Answers the passkey request with the passkey the watch expects, so
                        // authentication can complete.
                        completion.setPasskey(watch.getPasskey());
                    }

                    @Override
                    public void authTimeout() {
                    }

                    @Override
                    public void pairingFailed(PairingFailedException exception) {
                        // Throws an assertion error from inside the callback, so a failed pairing
                        // fails the test instead of waiting out the 10 s.
                        fail(exception.toString());
                    }

                    @Override
                    public void pairingSucceeded(Device paired) {
                        device.set(paired);
                    }
                });
        // pairingSucceeded alone is not enough: the wait also needs the device to report CONNECTED
        // before it is handed to callers.
        until(() -> device.get() != null && device.get().connectionState() == ConnectionState.CONNECTED);
        return device.get();
    }
}
