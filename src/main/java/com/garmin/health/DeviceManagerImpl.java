/*
 * Keeps the paired devices, opens their connections through Gdi and turns Gdi's events into
 * connection states and listener calls. Paired devices are loaded from shared preferences on
 * construction and written there when a pairing succeeds. connections maps each address to its
 * pending or finished GATT connection. A pairing runs on the executor: it registers itself in
 * pairings, connects, and blocks until onEvent hands it a final event. While it is registered, it
 * also answers the passkey requests and authentication results that arrive through the
 * ConnectionHandle methods, and the events for its address go only to it.
 */
package com.garmin.health;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmin.android.deviceinterface.Gdi;
import com.garmin.android.deviceinterface.EventManager;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.bluetooth.FailureCode;
import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.realtime.RealTimeDataManagerImpl;
import com.garmin.internal.util.ExecutorHolder;
import com.garmin.internal.util.Logger2;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntConsumer;

/**
 * The device manager. Devices are paired and reconnected through Gdi, whose events tell when a
 * device session is up or gone; the paired devices are kept in shared preferences. As the host
 * connection handle it asks the pairing's callback for the passkey a device shows.
 */
final class DeviceManagerImpl extends AbstractDeviceManager implements ConnectionHandle, EventListener {

    private static final Logger2 LOG = Logger2.getLogger(DeviceManagerImpl.class);
    private static final String STORE = "garmin_health_devices";
    /**
     * How long a pairing waits for the GATT connection before failing with "Pairing timed out."
     */
    static final long CONNECT_TIMEOUT_SECONDS = 30;
    /**
     * How long a pairing waits for its final event, counted after the connection is up, so a
     * pairing can take up to 150 seconds.
     */
    static final long PAIRING_TIMEOUT_SECONDS = 120;
    /**
     * Both the passkey prompt's shown limit and the timer that answers for the user.
     */
    static final long AUTH_TIMEOUT_SECONDS = 60;

    private final Context context;
    /**
     * Keyed by MAC address. Gdi events, pairing tasks and callers' threads all touch these maps.
     */
    private final Map<String, PairedDevice> devices = new ConcurrentHashMap<>();
    /**
     * An entry is put on each connect and removed on failure, disconnect or forget; gattFor reads
     * only finished ones.
     */
    private final Map<String, ListenableFuture<GattClient>> connections = new ConcurrentHashMap<>();
    /**
     * At most one pairing per address, held by the putIfAbsent in run.
     */
    private final Map<String, Pairing> pairings = new ConcurrentHashMap<>();
    private final Set<DeviceConnectionStateListener> listeners = new CopyOnWriteArraySet<>();
    private final RealTimeDataManagerImpl realTime = RealTimeDataManagerImpl.getInstance();
    /**
     * Shows the passkey prompt and, after a successful pairing, receives the session keys.
     */
    private final PairingStateHandler.PairingCallback authState;

    DeviceManagerImpl(Context context) {
        this.context = context;
        authState = new DefaultAuthStateCallback(context);
        for (Map.Entry<String, ?> entry : store().getAll().entrySet()) {
            // Each stored value is "unitId\nproductNumber\nname" as run writes it. For
            // "123\n45\nMy watch" this gives unit 123, product 45 and name "My watch". The limit
            // of 3 keeps any newline inside the name, and a malformed number throws out of the
            // constructor.
            String[] fields = String.valueOf(entry.getValue()).split("\n", 3);
            devices.put(entry.getKey(), new PairedDevice(this, entry.getKey(), Long.parseLong(fields[0]),
                    fields[2], Integer.parseInt(fields[1])));
        }
        // From here on, Gdi events reach onEvent, even before connectPairedDevices runs.
        EventManager.addListener(this);
        // The real-time manager follows connects and disconnects like any other listener.
        addConnectionStateListener(realTime);
    }

    /** Stops following Gdi's events, when the library is set up anew. */
    void close() {
        EventManager.removeListener(this);
    }

    private SharedPreferences store() {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Connects every paired device. */
    void connectPairedDevices() {
        for (PairedDevice device : devices.values()) {
            connect(device);
        }
    }

    private void connect(PairedDevice device) {
        // CONNECTED is set only by a PROFILE_RECEIVED event in onEvent, not by the future's
        // success, which is why onSuccess is empty.
        device.setConnectionState(ConnectionState.CONNECTING);
        ListenableFuture<GattClient> connection = Gdi.getInstance(context).connect(device.address());
        // Replaces any earlier future for the address.
        connections.put(device.address(), connection);
        Futures.addCallback(connection, new FutureCallback<GattClient>() {
            @Override
            public void onSuccess(GattClient result) {
            }

            @Override
            public void onFailure(Throwable t) {
                LOG.warn("Connecting %s failed", t, device.address());
                connectionFailed(device);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Clears the connection so gattFor returns null, then reports CONNECTION_FAILED. It does not
     * disconnect Gdi; the SUBSCRIBE_FAILED case does that before calling it.
     */
    private void connectionFailed(PairedDevice device) {
        connections.remove(device.address());
        device.setConnectionState(ConnectionState.DISCONNECTED);
        for (DeviceConnectionStateListener listener : listeners) {
            listener.onDeviceConnectionFailed(device, FailureCode.CONNECTION_FAILED);
        }
    }

    /** The GATT connection of a connected paired device, or null. */
    GattClient gattFor(String macAddress) {
        PairedDevice device = devices.get(macAddress);
        ListenableFuture<GattClient> connection = connections.get(macAddress);
        // Needs a CONNECTED device and a finished future; a finished future may still have failed,
        // which the catch below handles.
        if (device == null || device.connectionState() != ConnectionState.CONNECTED
                || connection == null || !connection.isDone()) {
            return null;
        }
        try {
            // getDone throws ExecutionException for a failed future and CancellationException for
            // a cancelled one; both give null.
            return Futures.getDone(connection);
        } catch (ExecutionException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public Device getDevice(String macAddress) {
        // A ConcurrentHashMap rejects a null key, so null is answered here.
        return macAddress == null ? null : devices.get(macAddress);
    }

    @Override
    public Set<Device> getPairedDevices() {
        // A snapshot; later pairings and forgets do not change it.
        return new HashSet<>(devices.values());
    }

    @Override
    public void forget(String macAddress) {
        // Removed first, so the DISCONNECTED event caused below finds no device, which means no
        // listener call and no reconnect.
        PairedDevice device = devices.remove(macAddress);
        if (device == null) {
            return;
        }
        store().edit().remove(macAddress).apply();
        connections.remove(macAddress);
        RealTimeSession.close(macAddress);
        device.setConnectionState(ConnectionState.DISCONNECTED);
        Gdi.getInstance(context).disconnect(macAddress);
    }

    @Override
    public Future<?> pair(ScannedBleDevice device, PairingCallback callback) {
        Pairing pairing = new Pairing(device, callback);
        // Cancelling the returned future with interruption reaches run as InterruptedException and
        // ends the pairing as CANCELLED.
        return ExecutorHolder.executor().submit(pairing::run);
    }

    @Override
    public void enableRealTimeData(String macAddress, Set<RealTimeDataType> types) {
        realTime.enableRealTimeData(macAddress, types);
    }

    @Override
    public void disableRealTimeData(String macAddress, Set<RealTimeDataType> types) {
        realTime.disableRealTimeData(macAddress, types);
    }

    @Override
    public void addRealTimeDataListener(RealTimeDataListener listener, Set<RealTimeDataType> types) {
        realTime.addRealTimeDataListener(listener, types);
    }

    @Override
    public void removeRealTimeDataListener(RealTimeDataListener listener, Set<RealTimeDataType> types) {
        realTime.removeRealTimeDataListener(listener, types);
    }

    @Override
    public void addConnectionStateListener(DeviceConnectionStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeConnectionStateListener(DeviceConnectionStateListener listener) {
        listeners.remove(listener);
    }

    // ConnectionHandle

    /** Only a device being paired authenticates; a paired one reconnects without. */
    @Override
    public boolean requiresAuth(String connectionId) {
        // True for any address not yet paired, including one that no pairing is running for.
        return !devices.containsKey(connectionId);
    }

    @Override
    public void requestPasskey(String connectionId, IntConsumer passkeyConsumer) {
        Pairing pairing = pairings.get(connectionId);
        if (pairing == null) {
            // Without a pairing there is no callback to ask, so -1 is answered at once.
            passkeyConsumer.accept(-1);
        } else {
            pairing.requestPasskey(passkeyConsumer);
        }
    }

    @Override
    public void onAuthenticated(String connectionId, AuthHandler.AuthResult result) {
        Pairing pairing = pairings.get(connectionId);
        if (pairing != null) {
            // Held on the pairing and passed to authState only once the pairing succeeds.
            pairing.authResult = result;
        }
    }

    // EventListener

    @Override
    public void onEvent(Event event) {
        String macAddress = event.getMacAddress();
        // A pairing takes precedence, so an address being paired never reaches the paired-device
        // handling below.
        Pairing pairing = pairings.get(macAddress);
        if (pairing != null) {
            // Only the events of the connection it opened: Gdi reports DISCONNECTED only for the
            // connection it holds, and the others must come from that one.
            if (event.getType() == Event.Type.DISCONNECTED || Gdi.getInstance(context).holds(event.getSource())) {
                pairing.onEvent(event);
            }
            return;
        }
        PairedDevice device = devices.get(macAddress);
        if (device == null) {
            return;
        }
        switch (event.getType()) {
            case PROFILE_RECEIVED:
                // The profile event marks the session as usable; only now do listeners hear of the
                // connect.
                device.setConnectionState(ConnectionState.CONNECTED);
                for (DeviceConnectionStateListener listener : listeners) {
                    listener.onDeviceConnected(device);
                }
                break;
            case SUBSCRIBE_FAILED:
                // Drops Gdi's connection before reporting, since connectionFailed does not.
                Gdi.getInstance(context).disconnect(macAddress);
                connectionFailed(device);
                break;
            case DISCONNECTED:
                connections.remove(macAddress);
                RealTimeSession.close(macAddress);
                // Read before the state is reset, so a failed CONNECTING attempt is told apart
                // from a lost session.
                boolean wasConnected = device.connectionState() == ConnectionState.CONNECTED;
                device.setConnectionState(ConnectionState.DISCONNECTED);
                for (DeviceConnectionStateListener listener : listeners) {
                    listener.onDeviceDisconnected(device);
                }
                // A lost session is connected again once; a failed attempt ends there.
                if (wasConnected && devices.containsKey(macAddress)) {
                    connect(device);
                }
                break;
            default:
                break;
        }
    }

    /**
     * One pairing: connects, answers the device's passkey request through the callback, and
     * waits for the device's profile, a failure or cancellation.
     */
    private final class Pairing {
        private final ScannedBleDevice device;
        private final PairingCallback callback;
        /**
         * Holds the first non-BONDED event; later set calls return false and change nothing.
         */
        private final SettableFuture<Event> outcome = SettableFuture.create();
        /**
         * Chooses between AUTHENTICATION_FAILED and CONNECTION_FAILED when the pairing fails.
         */
        private volatile boolean passkeyRequested;
        private volatile Future<?> authTimeout;
        private volatile AuthHandler.AuthResult authResult;

        Pairing(ScannedBleDevice device, PairingCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void onEvent(Event event) {
            // BONDED is a step along the way; any other type, DISCONNECTED included, ends the wait
            // in run.
            if (event.getType() != Event.Type.BONDED) {
                outcome.set(event);
            }
        }

        void requestPasskey(IntConsumer passkeyConsumer) {
            passkeyRequested = true;
            authState.requestPasskey(device.address(), (int) AUTH_TIMEOUT_SECONDS);
            // Whichever of the user's answer and the timer comes first wins; the other does
            // nothing, so the consumer is called once.
            AtomicBoolean answered = new AtomicBoolean();
            // Scheduled before authRequested, so authTimeout is set even if the callback answers
            // synchronously and cancels it.
            authTimeout = ExecutorHolder.getScheduledExecutor().schedule(() -> {
                if (answered.compareAndSet(false, true)) {
                    callback.authTimeout();
                    // On timeout the handler gets -1 as the passkey.
                    passkeyConsumer.accept(-1);
                }
            }, AUTH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            callback.authRequested(passkey -> {
                if (answered.compareAndSet(false, true)) {
                    authTimeout.cancel(false);
                    passkeyConsumer.accept(passkey);
                }
            });
        }

        void run() {
            String macAddress = device.address();
            // A second pairing for the same address fails here without touching the first one's
            // connection.
            if (pairings.putIfAbsent(macAddress, this) != null) {
                callback.pairingFailed(new PairingFailedException(FailureCode.CONNECTION_FAILED, "Device is already pairing."));
                return;
            }
            try {
                ListenableFuture<GattClient> connection = Gdi.getInstance(context).connect(macAddress);
                connections.put(macAddress, connection);
                // A connect failure surfaces as ExecutionException, and running out of time as
                // TimeoutException.
                connection.get(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                Event event = outcome.get(PAIRING_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                // Anything but a PROFILE_RECEIVED carrying a profile fails. A DISCONNECTED after
                // the passkey prompt gives AUTHENTICATION_FAILED; one before it gives
                // CONNECTION_FAILED.
                if (event.getType() != Event.Type.PROFILE_RECEIVED || event.getProfile() == null) {
                    throw new PairingFailedException(passkeyRequested ? FailureCode.AUTHENTICATION_FAILED
                            : FailureCode.CONNECTION_FAILED, String.valueOf(event.getMessage()));
                }
                DeviceInfo profile = event.getProfile();
                PairedDevice paired = new PairedDevice(DeviceManagerImpl.this, macAddress, profile.getUnitId(),
                        profile.getDeviceName(), profile.getProductNumber());
                paired.setConnectionState(ConnectionState.CONNECTED);
                // The device is stored before the pairing is removed, so from then on events and
                // requiresAuth treat the address as paired.
                devices.put(macAddress, paired);
                // The same format the constructor parses.
                store().edit().putString(macAddress, paired.unitId() + "\n" + paired.productNumber() + "\n"
                        + paired.friendlyName()).apply();
                pairings.remove(macAddress);
                if (authResult != null) {
                    // The keys reach authState only after the device is stored.
                    authState.onAuthenticated(macAddress, authResult.getMac(), authResult.getIv(), authResult.getKey());
                }
                callback.pairingSucceeded(paired);
                for (DeviceConnectionStateListener listener : listeners) {
                    listener.onDeviceConnected(paired);
                }
            } catch (InterruptedException e) {
                // The interrupt comes from cancelling the future that pair returned.
                fail(new PairingFailedException(FailureCode.CANCELLED, "Pairing was cancelled."));
            } catch (TimeoutException e) {
                fail(new PairingFailedException(FailureCode.CONNECTION_FAILED, "Pairing timed out."));
            } catch (ExecutionException e) {
                fail(new PairingFailedException(FailureCode.CONNECTION_FAILED, String.valueOf(e.getCause())));
            } catch (PairingFailedException e) {
                fail(e);
            } finally {
                // Removes only this pairing's own entry, never one registered later for the same
                // address; the early return before the try skips this block.
                pairings.remove(macAddress, this);
                if (authTimeout != null) {
                    // Stops a pending passkey timer, so authTimeout is not called after the
                    // pairing has ended.
                    authTimeout.cancel(false);
                }
            }
        }

        private void fail(PairingFailedException exception) {
            String macAddress = device.address();
            pairings.remove(macAddress, this);
            // The connection is torn down only when the address is not a paired device.
            if (!devices.containsKey(macAddress)) {
                connections.remove(macAddress);
                Gdi.getInstance(context).disconnect(macAddress);
            }
            // The callback hears of the failure after the state is cleaned up.
            callback.pairingFailed(exception);
        }
    }
}
