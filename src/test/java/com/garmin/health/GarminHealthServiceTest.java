/*
 * Tests the health service through its binder as a separate process would see it, with a Watch
 * object supplying the pairing peer and WatchRealTime its real-time streams. Setup binds a fresh
 * service for each test, and teardown forgets the watch's paired device. Pairing runs through a
 * Client callback that enters the watch's passkey plus an offset, or stays silent when the offset
 * is null, and each condition is awaited through PairedWatch.until. The tests cover passkey and
 * authentication broadcasts, real-time data and listener bookkeeping, and calls on the device
 * delegate. They also cover relaying sync events to a remote listener, a wrong passkey with
 * retries, and cancelling.
 */
package com.garmin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.IRealTimeDataListener;
import com.garmin.health.bluetooth.FailureCode;
import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.realtime.RealTimeDataManagerImpl;
import com.garmin.health.sync.FileCallback;
import com.garmin.health.sync.SyncListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import watch.Watch;
import watch.WatchRealTime;

@RunWith(RobolectricTestRunner.class)
public class GarminHealthServiceTest {

    private final Watch watch = new Watch();
    private WatchRealTime sensors;
    /**
     * A proxy over the service binder, so every call in these tests is marshalled through parcels.
     */
    private IHealthService service;

    /** The binder as another process sees it: no local interface, every call through a parcel. */
    private static IBinder remote(IBinder local) {
        // With queryLocalInterface returning null, asInterface builds a proxy instead of returning
        // the local object, and onTransact hands each parcelled call to the real binder.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /** A client's pairing callback entering the passkey the watch shows, plus an offset (null: no answer). */
    private static class Client extends IPairingCallback.Stub {
        /**
         * Counts passkey requests; outcome holds whichever of PairingFailedException or
         * IDeviceDelegate arrives.
         */
        final AtomicInteger passkeyRequests = new AtomicInteger();
        final AtomicReference<Object> outcome = new AtomicReference<>();
        private final Watch watch;
        private final Integer passkeyOffset;

        Client(Watch watch, Integer passkeyOffset) {
            this.watch = watch;
            this.passkeyOffset = passkeyOffset;
        }

        @Override
        public void authRequested(AuthCompletion completion) {
            passkeyRequests.incrementAndGet();
            if (passkeyOffset != null) {
                // Offset 0 enters the watch's passkey and offset 1 a wrong one.
                completion.setPasskey(watch.getPasskey() + passkeyOffset);
            }
        }

        @Override
        public void authTimeout() {
        }

        @Override
        public void pairingFailed(PairingFailedException exception) {
            outcome.set(exception);
        }

        @Override
        public void pairingSucceeded(IDeviceDelegate device) {
            outcome.set(device);
        }
    }

    @Before
    public void bind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Each test starts with the watch unbonded.
        watch.setBonded(false);
        watch.install(app);
        sensors = new WatchRealTime(watch);
        new GarminHealthInitializer(app, GarminHealthService.class.getName());
        // The service is created and bound directly, and remote() then hides that it runs in the
        // same process.
        IBinder binder = Robolectric.buildService(GarminHealthService.class).create().get().onBind(new Intent());
        service = HealthServiceBinder.asInterface(remote(binder));
    }

    @After
    public void forget() {
        // Forgets the paired device so that each test, and each retry round, pairs from scratch.
        AbstractGarminHealth.deviceManager().forget(watch.getMacAddress());
    }

    private ScannedBleDevice scanned() {
        return new ScannedBleDevice(watch.getMacAddress(), watch.getName(), "9047", DeviceModel.FORERUNNER_245, null);
    }

    private Client pair(Integer passkeyOffset) throws Exception {
        Client client = new Client(watch, passkeyOffset);
        IPairingHandle handle = service.pair(client, scanned());
        if (passkeyOffset == null) {
            // With no answer the pairing waits at the passkey step, so it is cancelled through the
            // handle, which must report true.
            PairedWatch.until(() -> client.passkeyRequests.get() == 1);
            assertTrue(handle.cancel());
        }
        // Either callback ends the wait.
        PairedWatch.until(() -> client.outcome.get() != null);
        return client;
    }

    @Test
    public void pairsWithThePasskeyAndServesRealTimeListenersAndTheDevice() throws Exception {
        List<Intent> broadcasts = new ArrayList<>();
        // a receiver each, as Robolectric lets a receiver hold only one ordered broadcast at a time
        for (String action : new String[] {"com.garmin.android.gdi.ACTION_PAIRING_PASSKEY_REQUIRED",
                "com.garmin.android.gdi.ACTION_DEVICE_AUTHENTICATED"}) {
            RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    broadcasts.add(intent);
                }
            }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        }
        // Pairs with the correct passkey.
        Client client = pair(0);
        assertEquals(1, client.passkeyRequests.get());
        PairedWatch.until(() -> broadcasts.size() == 2);
        String mac = "com.garmin.android.gdi.EXTRA_REMOTE_DEVICE_MAC_ADDRESS";
        assertEquals(watch.getMacAddress(), broadcasts.get(0).getStringExtra(mac));
        // The passkey broadcast carries the watch address and a timeout of 60.
        assertEquals(60, broadcasts.get(0).getIntExtra("com.garmin.android.gdi.EXTRA_PAIRING_PASSKEY_TIMEOUT", 0));
        Intent authenticated = broadcasts.get(1);
        assertEquals("com.garmin.android.gdi.ACTION_DEVICE_AUTHENTICATED", authenticated.getAction());
        assertEquals(watch.getMacAddress(), authenticated.getStringExtra(mac));
        // The authentication extras are 16, 16 and 32 bytes long.
        assertEquals(16, authenticated.getByteArrayExtra("com.garmin.android.gdi.EXTRA_LONG_TERM_KEY").length);
        assertEquals(16, authenticated.getByteArrayExtra("com.garmin.android.gdi.EXTRA_RANDOM_NUMBER").length);
        assertEquals(32, authenticated.getByteArrayExtra("com.garmin.android.gdi.EXTRA_ENCRYPTED_DIVERSIFIER").length);
        // The delegate is wrapped the same way as the service, so its calls cross parcels too.
        IDeviceDelegate device = IDeviceDelegate.asInterface(remote(((IDeviceDelegate) client.outcome.get()).asBinder()));
        assertEquals(watch.getMacAddress(), device.address());
        assertNull(device.error());

        List<RealTimeDataType> heartRate = Collections.singletonList(RealTimeDataType.HEART_RATE);
        // Success comes back as null, and errors come back as GHException values rather than being
        // thrown.
        assertNull(service.enableRealTimeData(watch.getMacAddress(), heartRate));
        PairedWatch.until(() -> sensors.isStreaming(RealTimeDataType.HEART_RATE));
        assertNull(service.disableRealTimeData(watch.getMacAddress(), heartRate));
        PairedWatch.until(() -> !sensors.isStreaming(RealTimeDataType.HEART_RATE));
        // An unknown address reports IllegalArgumentException by its class name.
        GHException unknown = service.enableRealTimeData("F0:00:00:00:00:99", heartRate);
        assertEquals(IllegalArgumentException.class.getName(), unknown.getType());

        IRealTimeDataListener listener = new IRealTimeDataListener.Stub() {
            @Override
            public void onDataUpdate(String macAddress, RealTimeDataType type, RealTimeResult result) {
            }

            @Override
            public long getIdentifier() {
                return 42L;
            }
        };
        // A static map of listener adapters keyed by getIdentifier(), here 42.
        Map<Long, ?> active = ReflectionHelpers.getStaticField(GarminHealthService.class, "activeListeners");
        // Adding a listener stores an adapter under 42, and removing its only type drops the
        // adapter.
        assertNull(service.addRealTimeDataListener(listener, heartRate));
        assertTrue(active.containsKey(42L));
        assertNull(service.removeRealTimeDataListener(listener, heartRate));
        assertFalse(active.containsKey(42L));
        // added again for two types, removed for each in turn: one adapter, kept until both are removed
        assertNull(service.addRealTimeDataListener(listener, heartRate));
        assertNull(service.addRealTimeDataListener(listener, Collections.singletonList(RealTimeDataType.STEPS)));
        // The same adapter serves both types until the last type is removed.
        Object adapter = active.get(42L);
        assertNull(service.removeRealTimeDataListener(listener, heartRate));
        assertSame(adapter, active.get(42L));
        assertNull(service.removeRealTimeDataListener(listener, Collections.singletonList(RealTimeDataType.STEPS)));
        assertFalse(active.containsKey(42L));
        Map<RealTimeDataType, Set<?>> byType = ReflectionHelpers.getField(RealTimeDataManagerImpl.getInstance(), "listenersByType");
        // After all removals, no adapter is left in the real-time manager's per-type sets.
        assertTrue(byType.values().stream().flatMap(Set::stream).noneMatch(l -> l instanceof GarminHealthService.DataListenerAdapter));

        // The device stub's calls reach the paired device.
        device.samplingFrequency(AccelerometerSamplingRate.HZ_100);
        // The sampling call lands on the LoggingDevice held by the device manager.
        LoggingDevice paired = (LoggingDevice) AbstractGarminHealth.deviceManager().getDevice(watch.getMacAddress());
        assertEquals(AccelerometerSamplingRate.HZ_100, paired.getAccelerometerSetting());
        // The test expects every real-time type, in declaration order.
        assertEquals(Arrays.asList(RealTimeDataType.values()), device.supportedRealTimeTypes());
        device.downloadLoggedDataSync();
        // Once the synchronous download returns, the downloading flag must be off.
        assertFalse(device.isDownloadingLoggedData());
    }

    @Test
    public void aLoggedDataSyncIsRelayedToTheRemoteListener() throws Exception {
        List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
        SyncListener client = new SyncListener.Stub() {
            @Override
            public void onProgress(SyncSession sync, int progress) throws RemoteException {
                calls.add("progress " + sync.address() + " " + progress);
            }

            @Override
            public void onError(SyncSession sync, GHException e) {
                calls.add("error " + e.getType() + " " + e.getMessage());
            }

            @Override
            public void onComplete(SyncSession sync, boolean newData, FileCallback fileCallback) throws RemoteException {
                calls.add("complete " + newData + " " + fileCallback.getFileName());
            }

            @Override
            public void onStart(SyncSession sync) throws RemoteException {
                calls.add("start " + sync.address());
            }

            @Override
            public void onStop(SyncSession sync) {
                calls.add("stop");
            }

            @Override
            public long getIdentifier() {
                return 1;
            }
        };
        // Relays device-level sync events to the client through a parcelled SyncListener proxy.
        RemoteSyncListener relay = new RemoteSyncListener(SyncListener.Stub.asInterface(remote(client.asBinder())));
        Device device = new PairedDevice(null, watch.getMacAddress(), 1L, "watch", 9047);
        // Start and progress reach the client with the device's address.
        relay.onSyncStarted(device);
        relay.onSyncProgress(device, 40);
        // A failure reaches onError with the exception's class name and message, and no onStop
        // follows it.
        relay.onSyncFailed(device, new IllegalStateException("lost"));
        // Audit completion sends onComplete with the file name and newData false, then onStop.
        relay.onSyncAuditComplete(device, false, () -> new File("/audit.txt"));
        assertEquals(Arrays.asList("start " + watch.getMacAddress(), "progress " + watch.getMacAddress() + " 40",
                "error java.lang.IllegalStateException lost", "complete false /audit.txt", "stop"), calls);
    }

    @Test
    public void aWrongPasskeyFailsThePairing() throws Exception {
        // A wrong passkey gets one request, fails with AUTHENTICATION_FAILED and leaves no device
        // in the manager.
        Client client = pair(1);
        assertEquals(1, client.passkeyRequests.get());
        assertEquals(FailureCode.AUTHENTICATION_FAILED, ((PairingFailedException) client.outcome.get()).getFailureCode());
        assertNull(AbstractGarminHealth.deviceManager().getDevice(watch.getMacAddress()));

        // Retried from the failure callback, while the failed attempt's connection still winds down.
        for (int i = 0; i < 10; i++) {
            // Each round starts unbonded and ends with forget(), so every round pairs anew.
            watch.setBonded(false);
            Client right = new Client(watch, 0);
            Client wrong = new Client(watch, 1) {
                @Override
                public void pairingFailed(PairingFailedException exception) {
                    try {
                        // A second pairing starts from inside the failure callback, before the
                        // failed attempt's connection has closed.
                        service.pair(right, scanned());
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            service.pair(wrong, scanned());
            PairedWatch.until(() -> right.outcome.get() != null);
            // The retry must succeed; the outcome's text serves as the failure message.
            assertTrue(right.outcome.get().toString(), right.outcome.get() instanceof IDeviceDelegate);
            forget();
        }
    }

    @Test
    public void cancellingThroughTheHandleStopsThePairing() throws Exception {
        // pair(null) cancels at the passkey step, so the outcome must be CANCELLED with no device
        // kept.
        Client client = pair(null);
        assertEquals(FailureCode.CANCELLED, ((PairingFailedException) client.outcome.get()).getFailureCode());
        assertNull(AbstractGarminHealth.deviceManager().getDevice(watch.getMacAddress()));
    }
}
