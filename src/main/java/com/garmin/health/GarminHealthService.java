/*
 * Exposes device manager functions to other processes by wrapping remote callback and listener
 * interfaces in local adapters. Stub methods call AbstractGarminHealth.deviceManager() and report
 * failures to the caller as a returned GHException instead of throwing. A remote call that fails
 * with RemoteException is passed to onRemoteException, and the adapter then cancels pairing or
 * answers an auth request with passkey -1. State shared across calls is the static activeListeners
 * map, keyed by the remote listener's identifier, plus the pairingCallbacks and pairingFutures
 * maps, keyed by the pairing timestamp.
 */
package com.garmin.health;

import android.os.RemoteException;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.IRealTimeDataListener;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.sync.SyncListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * Service that exposes Garmin Health functions to remote processes.
 */
public class GarminHealthService extends AbstractGarminHealthService {

    /**
     * Static, so it is shared by every service instance. It is keyed by the remote listener's
     * identifier, and a second add with the same identifier reuses the earlier adapter.
     */
    private static final ConcurrentHashMap<Long, DataListenerAdapter> activeListeners = new ConcurrentHashMap<>();

    /**
     * Each adapter is removed for every RealTimeDataType, not only the ones it recorded, so none
     * stays registered with the device manager; the map is emptied only after that.
     */
    @Override
    public void clearRealTimeListeners() {
        for (DataListenerAdapter listener : activeListeners.values()) {
            AbstractGarminHealth.deviceManager().removeRealTimeDataListener(listener, EnumSet.allOf(RealTimeDataType.class));
        }
        activeListeners.clear();
    }

    // PairingCallback

    protected static class PairingCallbackAdapter implements PairingCallback {
        private final IPairingCallback callback;
        private final long identifier;
        /**
         * Stays null until pair() returns its future, so a failure reported before then cannot
         * cancel a future yet.
         */
        private Future timeoutFuture = null;
        /**
         * Records that cancellation was asked for, so setTimeoutFuture can still cancel a future
         * that arrives later.
         */
        private boolean cancelled = false;

        public PairingCallbackAdapter(IPairingCallback callback, long identifier) {
            this.callback = callback;
            this.identifier = identifier;
        }

        /**
         * The flag is set before the future is read, so a future assigned afterwards is cancelled
         * by setTimeoutFuture instead of being missed.
         */
        private void cancelPairing() {
            cancelled = true;
            Future future = timeoutFuture;
            if (future != null) {
                future.cancel(true);
            }
        }

        /**
         * If the remote side cannot be reached, passkey -1 is answered so the pairing does not
         * wait for a passkey, and the pairing is cancelled.
         */
        @Override
        public void authRequested(final AuthCompletion completion) {
            try {
                callback.authRequested(new RemoteAuthCompletion(completion));
            } catch (RemoteException ex) {
                onRemoteException(ex);
                completion.setPasskey(-1);
                cancelPairing();
            }
        }

        @Override
        public void authTimeout() {
            try {
                callback.authTimeout();
            } catch (RemoteException ex) {
                onRemoteException(ex);
                cancelPairing();
            }
        }

        /**
         * Map entries are removed only after the remote callback is delivered; on RemoteException
         * they stay, and only the pairing is cancelled.
         */
        @Override
        public void pairingFailed(PairingFailedException exception) {
            try {
                callback.pairingFailed(exception);
                pairingCallbacks.remove(identifier);
                pairingFutures.remove(identifier);
            } catch (RemoteException ex) {
                onRemoteException(ex);
                cancelPairing();
            }
        }

        /**
         * If the remote side cannot be told of success, the newly paired device is forgotten by
         * address, so no pairing is kept that the remote caller never learned of.
         */
        @Override
        public void pairingSucceeded(Device device) {
            try {
                callback.pairingSucceeded(DeviceDelegate.wrap(device));
                pairingCallbacks.remove(identifier);
                pairingFutures.remove(identifier);
            } catch (RemoteException ex) {
                onRemoteException(ex);
                cancelPairing();
                AbstractGarminHealth.deviceManager().forget(device.address());
            }
        }

        /**
         * Covers the order in which a callback fails before pair() returns: cancelled is already
         * true, so the future is cancelled as soon as it is set.
         */
        public void setTimeoutFuture(Future future) {
            this.timeoutFuture = future;
            if (cancelled) {
                cancelPairing();
            }
        }
    }

    /**
     * Forwards a device's auth request with the device wrapped for the remote side; when the
     * remote call fails, passkey -1 answers the request.
     */
    public static class AuthRequestingListener extends CallbackAdapter {
        public AuthRequestingListener(IRealTimeCallback decorated) {
            super(decorated);
        }

        @Override
        public void onAuthRequested(final Device device, final AuthCompletion completion) {
            try {
                callback.authRequested(DeviceDelegate.wrap(device), new RemoteAuthCompletion(completion));
            } catch (RemoteException ex) {
                onRemoteException(ex);
                completion.setPasskey(-1);
            }
        }
    }

    // RealTimeDataListener

    protected static class DataListenerAdapter implements RealTimeDataListener {
        private final IRealTimeDataListener listener;
        /**
         * Holds the data types this adapter is registered for; removeRealTimeDataListener uses it
         * to decide when the map entry can be dropped.
         */
        private final Set<RealTimeDataType> types = ConcurrentHashMap.newKeySet();

        public DataListenerAdapter(IRealTimeDataListener listener) {
            this.listener = listener;
        }

        /**
         * A remote failure is logged and not rethrown, so the adapter stays registered and later
         * updates are still attempted.
         */
        @Override
        public void onDataUpdate(String macAddress, RealTimeDataType type, RealTimeResult realTimeResult) {
            try {
                this.listener.onDataUpdate(macAddress, type, realTimeResult);
            } catch (RemoteException ex) {
                onRemoteException(ex);
                LOGGER.error("onDataUpdate(macAddress=%s, dataType%s) | RemoteException was thrown while data update call in progress", ex, macAddress, type);
            }
        }
    }

    // IHealthService

    protected static class HealthServiceStub extends HealthServiceBinder {

        /**
         * The list is copied into a HashSet, so duplicates collapse; a null list throws
         * NullPointerException inside the try and comes back as a GHException.
         */
        @Override
        public GHException disableRealTimeData(String macAddress, List<RealTimeDataType> list) throws RemoteException {
            try {
                AbstractGarminHealth.deviceManager().disableRealTimeData(macAddress, new HashSet<>(list));
                return null;
            } catch (Throwable t) {
                return new GHException(t);
            }
        }

        /**
         * Returns null on success; any Throwable from the device manager, including one from a
         * null list, is returned wrapped instead of thrown.
         */
        @Override
        public GHException enableRealTimeData(String macAddress, List<RealTimeDataType> list) throws RemoteException {
            try {
                AbstractGarminHealth.deviceManager().enableRealTimeData(macAddress, new HashSet<>(list));
                return null;
            } catch (Throwable t) {
                return new GHException(t);
            }
        }

        /**
         * Adding to the same identifier twice reuses one adapter: for example, identifier 7 with
         * [A] and then [B] leaves one adapter with types {A, B}. getOrDefault builds a fresh
         * adapter even when one exists, and that one is discarded. The map is updated only after
         * registration succeeds, so a throw leaves the map as it was.
         */
        @Override
        public GHException addRealTimeDataListener(IRealTimeDataListener listener, List<RealTimeDataType> list) throws RemoteException {
            try {
                long identifier = listener.getIdentifier();
                DataListenerAdapter adapter = activeListeners.getOrDefault(identifier, new DataListenerAdapter(listener));
                AbstractGarminHealth.deviceManager().addRealTimeDataListener(adapter, new HashSet<>(list));
                adapter.types.addAll(list);
                activeListeners.put(identifier, adapter);
                return null;
            } catch (Throwable t) {
                return new GHException(t);
            }
        }

        /**
         * For example, identifier 7 holding {A, B}: removing [A] leaves {B} and keeps the entry,
         * and then removing [B] empties the set and drops the entry. An unknown identifier does
         * nothing and returns null.
         */
        @Override
        public GHException removeRealTimeDataListener(IRealTimeDataListener listener, List<RealTimeDataType> list) throws RemoteException {
            try {
                long identifier = listener.getIdentifier();
                DataListenerAdapter adapter = activeListeners.get(identifier);
                if (adapter != null) {
                    AbstractGarminHealth.deviceManager().removeRealTimeDataListener(adapter, new HashSet<>(list));
                    // The entry stays while the adapter still listens to other types.
                    adapter.types.removeAll(list);
                    if (adapter.types.isEmpty()) {
                        activeListeners.remove(identifier);
                    }
                }
                return null;
            } catch (Throwable t) {
                return new GHException(t);
            }
        }

        /**
         * System.nanoTime serves as the key in both pairing maps. The future is given to the
         * adapter only after pair() returns, which is why setTimeoutFuture checks for an earlier
         * cancellation. The caller receives a handle around the same future.
         */
        @Override
        public IPairingHandle pair(IPairingCallback callback, ScannedBleDevice device) throws RemoteException {
            final long timestamp = System.nanoTime();
            final PairingCallbackAdapter adapter = new PairingCallbackAdapter(callback, timestamp);
            final Future<?> future = AbstractGarminHealth.deviceManager().pair(device, adapter);
            adapter.setTimeoutFuture(future);
            pairingCallbacks.put(timestamp, adapter);
            pairingFutures.put(timestamp, future);
            return new PairingHandle(future);
        }
    }

    // IDeviceDelegate

    protected static class DeviceStub extends DeviceDelegate {
        public DeviceStub(Device device) {
            super(device);
        }

        @Override
        public void downloadLoggedDataWithListener(SyncListener listener) throws RemoteException {
            // The remote SyncListener is wrapped in RemoteSyncListener before it is passed to the
            // device.
            device.downloadLoggedData(new RemoteSyncListener(listener));
        }

        @Override
        public boolean isDownloadingLoggedData() throws RemoteException {
            return device.isDownloadingLoggedData();
        }

        @Override
        public void downloadLoggedDataSync() throws RemoteException {
            // Calls the no-argument downloadLoggedData, so no listener is notified for this
            // download.
            this.device.downloadLoggedData();
        }

        @Override
        public void samplingFrequency(AccelerometerSamplingRate rate) throws RemoteException {
            device.samplingFrequency(rate);
        }

        /**
         * The Set is copied into a List to return it across the binder; a null set is returned as
         * null, not as an empty list.
         */
        @Override
        public List<RealTimeDataType> supportedRealTimeTypes() throws RemoteException {
            Set<RealTimeDataType> types = device.supportedRealTimeTypes();
            return (types != null) ? new ArrayList<>(types) : null;
        }

        public DeviceStub(Throwable error) {
            super(error);
        }
    }
}
