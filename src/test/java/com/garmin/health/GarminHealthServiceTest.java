package com.garmin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import watch.Watch;
import watch.WatchRealTime;

@RunWith(RobolectricTestRunner.class)
public class GarminHealthServiceTest {

    private final Watch watch = new Watch();
    private WatchRealTime sensors;
    private IHealthService service;

    /** The binder as another process sees it: no local interface, every call through a parcel. */
    private static IBinder remote(IBinder local) {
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
        watch.setBonded(false);
        watch.install(app);
        sensors = new WatchRealTime(watch);
        new GarminHealthInitializer(app, GarminHealthService.class.getName());
        IBinder binder = Robolectric.buildService(GarminHealthService.class).create().get().onBind(new Intent());
        service = HealthServiceBinder.asInterface(remote(binder));
    }

    @After
    public void forget() {
        AbstractGarminHealth.deviceManager().forget(watch.getMacAddress());
    }

    private Client pair(Integer passkeyOffset) throws Exception {
        Client client = new Client(watch, passkeyOffset);
        IPairingHandle handle = service.pair(client,
                new ScannedBleDevice(watch.getMacAddress(), watch.getName(), "9047", DeviceModel.FORERUNNER_245, null));
        if (passkeyOffset == null) {
            PairedWatch.until(() -> client.passkeyRequests.get() == 1);
            assertTrue(handle.cancel());
        }
        PairedWatch.until(() -> client.outcome.get() != null);
        return client;
    }

    @Test
    public void pairsWithThePasskeyAndServesRealTimeListenersAndTheDevice() throws Exception {
        Client client = pair(0);
        assertEquals(1, client.passkeyRequests.get());
        IDeviceDelegate device = IDeviceDelegate.asInterface(remote(((IDeviceDelegate) client.outcome.get()).asBinder()));
        assertEquals(watch.getMacAddress(), device.address());
        assertNull(device.error());

        List<RealTimeDataType> heartRate = Collections.singletonList(RealTimeDataType.HEART_RATE);
        assertNull(service.enableRealTimeData(watch.getMacAddress(), heartRate));
        PairedWatch.until(() -> sensors.isStreaming(RealTimeDataType.HEART_RATE));
        assertNull(service.disableRealTimeData(watch.getMacAddress(), heartRate));
        PairedWatch.until(() -> !sensors.isStreaming(RealTimeDataType.HEART_RATE));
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
        Map<Long, ?> active = ReflectionHelpers.getStaticField(GarminHealthService.class, "activeListeners");
        assertNull(service.addRealTimeDataListener(listener, heartRate));
        assertTrue(active.containsKey(42L));
        assertNull(service.removeRealTimeDataListener(listener, heartRate));
        assertFalse(active.containsKey(42L));

        // The device stub's calls reach the paired device.
        device.samplingFrequency(AccelerometerSamplingRate.HZ_100);
        LoggingDevice paired = (LoggingDevice) AbstractGarminHealth.deviceManager().getDevice(watch.getMacAddress());
        assertEquals(AccelerometerSamplingRate.HZ_100, paired.getAccelerometerSetting());
        assertEquals(Arrays.asList(RealTimeDataType.values()), device.supportedRealTimeTypes());
        device.downloadLoggedDataSync();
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
        RemoteSyncListener relay = new RemoteSyncListener(SyncListener.Stub.asInterface(remote(client.asBinder())));
        Device device = new PairedDevice(null, watch.getMacAddress(), 1L, "watch", 9047);
        relay.onSyncStarted(device);
        relay.onSyncProgress(device, 40);
        relay.onSyncFailed(device, new IllegalStateException("lost"));
        relay.onSyncAuditComplete(device, false, () -> new File("/audit.txt"));
        assertEquals(Arrays.asList("start " + watch.getMacAddress(), "progress " + watch.getMacAddress() + " 40",
                "error java.lang.IllegalStateException lost", "complete false /audit.txt", "stop"), calls);
    }

    @Test
    public void aWrongPasskeyFailsThePairing() throws Exception {
        Client client = pair(1);
        assertEquals(1, client.passkeyRequests.get());
        assertEquals(FailureCode.AUTHENTICATION_FAILED, ((PairingFailedException) client.outcome.get()).getFailureCode());
        assertNull(AbstractGarminHealth.deviceManager().getDevice(watch.getMacAddress()));
    }

    @Test
    public void cancellingThroughTheHandleStopsThePairing() throws Exception {
        Client client = pair(null);
        assertEquals(FailureCode.CANCELLED, ((PairingFailedException) client.outcome.get()).getFailureCode());
        assertNull(AbstractGarminHealth.deviceManager().getDevice(watch.getMacAddress()));
    }
}
