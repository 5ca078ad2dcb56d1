/*
 * Routes data for Multi-Link services over one GATT client, and discoverServices must succeed
 * before anything else works. Discovery finds the read and write characteristics and queries which
 * services the device offers. Only then does it create the registration channel, the packet
 * channel and, if MLRInitializer is loaded, a reliable connection. registerService asks the device
 * for a handle per service and records a communicator in two lock-guarded maps, one by handle and
 * one by service. Incoming notifications are dispatched by their first byte, and unregister or
 * handle close and error events remove entries from both maps.
 */
package com.garmin.health;

import android.util.Log;

import com.garmin.device.multilink.reliable.MLRConnectionHelper;
import com.garmin.device.multilink.reliable.MLRInitializer;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MultiLinkCommunicator implements Closeable, HandleListener {
    /**
     * Read by queryServiceInfo on each discovery of every instance; setting it false forces the
     * legacy query even when the device reports protocol version 1 or higher.
     */
    public static boolean useRegistrationService = true;
    /**
     * Passed to the reliable connection's onOpenHandle for each reliable handle opened in
     * onRegistrationResult.
     */
    public static final int DEFAULT_OPEN_FLAGS = 19;

    /**
     * onServiceRegistered runs in onRegistrationResult once the device grants a handle, before the
     * registration future completes; the same callback object is also handed to the service's
     * communicator.
     */
    public interface Callback {
        void onServiceRegistered(MultiLinkService service);
        void onServiceData(MultiLinkService service, byte[] data);
    }

    private final long timeoutMillis;

    private final GattClient gatt;
    private final Logger log;
    /**
     * Kept as one field so close removes the same listener instance that discoverServices added.
     */
    private final GattDataListener dataCallback = (client, serviceUuid, characteristicUuid, data) -> onDataReceived(client, serviceUuid, characteristicUuid, data);
    /**
     * Null until discovery succeeds; while it is null, onDataReceived accepts data from any
     * characteristic.
     */
    private UUID registeredCharacteristic;
    /**
     * These three are created in the onSuccess handler of discoverServices and are null before
     * that; reliableConnection also stays null when MLRInitializer is not loaded.
     */
    private MultiLinkRegistration registration;
    private PacketChannel packetChannel;
    private MLRConnectionHelper reliableConnection;

    /**
     * Guards both maps together, so every add or removal updates both maps under one lock.
     */
    private final Object lock = new byte[0];
    /**
     * Keyed by the handle the device assigned; onDataReceived looks up incoming packets here.
     */
    private final HashMap<Integer, MultiLinkServiceCommunicator> communicatorsByHandle = new HashMap<>();
    private final HashMap<MultiLinkService, MultiLinkServiceCommunicator> communicatorsByService = new HashMap<>();

    public MultiLinkCommunicator(GattClient gatt, long timeoutMillis) {
        if (gatt == null) {
            throw new IllegalArgumentException("gatt is null");
        }

        log = LoggerFactory.getLogger(LoggerNames.loggerName("ML#", "MultiLinkCommunicator", this, gatt.getMacAddress()));
        this.gatt = gatt;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Unregisters the data callback and closes the Multi-Link resources.
     */
    @Override
    public void close() {
        // Removes the data listener before closing the resources; each one is null-checked because
        // discovery may never have succeeded.
        gatt.removeDataListener(dataCallback);
        if (registration != null) {
            registration.close();
        }
        if (packetChannel != null) {
            packetChannel.close();
        }
        if (reliableConnection != null) {
            reliableConnection.close();
        }
    }

    int getMtu() {
        return gatt.getMtu();
    }

    public String getDeviceName() {
        return gatt.getName();
    }

    /**
     * Removes the communicator from both maps and marks it closed; an unknown handle is ignored.
     * Unlike unregister, this sends no request to the device.
     */
    private void closeHandle(int handle) {
        MultiLinkServiceCommunicator communicator = getCommunicatorByHandle(handle, true);
        if (communicator != null) {
            communicator.markClosed();
        }
    }

    /**
     * Used to register a service.
     *
     * @param service the {@link MultiLinkService} for the service to listen to
     * @param callback the {@link Callback} implementation for service registration notifications
     * @param requestReliable whether or not to request a reliable service if supported
     *
     * @return a future with the registration result
     */
    public ListenableFuture<Void> registerServiceCallback(MultiLinkService service, Callback callback, boolean requestReliable) {
        // Performs the same registration as registerService but drops the resulting handle, so the
        // future reports only completion or failure.
        return Futures.transform(registerService(service, callback, requestReliable), w -> toVoid(w), MoreExecutors.directExecutor());
    }

    /**
     * False for a service that is not registered; otherwise it reflects what the device granted,
     * which can be unreliable even when reliable was requested.
     */
    public boolean isServiceReliable(MultiLinkService service) {
        MultiLinkServiceCommunicator communicator = getCommunicatorByService(service, false);
        return (communicator != null && communicator.getInfo().isReliable());
    }

    public String getMacAddress() { return gatt.getMacAddress(); }

    /**
     * Used to discover Multi-Link services that the device can communicate with.
     *
     * @param additionalServices - service UUIDs passed on to the discovery
     *
     * @return a future with the {@link DiscoveredServices} which contains the discovered services;
     * it completes only after the channels are set up, or after a failure is logged
     */
    public ListenableFuture<DiscoveredServices> discoverServices(UUID[] additionalServices) {
        // Steps run in order: find characteristics, query service info, then fail if no service is
        // offered. The channels are created only in onSuccess, before result completes.
        ListenableFuture<ServiceDiscovery.Result> discovery = new ServiceDiscovery(gatt, timeoutMillis).discover(additionalServices);
        // Each step runs on the thread that completes the previous future (direct executor); a
        // failure at any step skips the remaining steps and reaches onFailure.
        ListenableFuture<DiscoveredServices> future = Futures.transformAsync(Futures.transformAsync(discovery, info -> queryServiceInfo(info), MoreExecutors.directExecutor()), services -> checkServices(services), MoreExecutors.directExecutor());

        SettableFuture<DiscoveredServices> result = SettableFuture.create();
        Futures.addCallback(future, new FutureCallback<DiscoveredServices>() {
            @Override
            public void onSuccess(DiscoveredServices services) {
                // Cannot block: future only succeeds after discovery itself has completed
                // successfully.
                ServiceDiscovery.Result discovered = Futures.getUnchecked(discovery);

                // The characteristic is recorded before the listener is added, so the first
                // notification is already filtered against it.
                registeredCharacteristic = discovered.readCharacteristic;
                gatt.addDataListener(MultiLinkUtils.SERVICE_UUID, discovered.readCharacteristic, dataCallback);
                log.debug("Multi-Link registered on characteristic {}", discovered);

                // The registration reports handle errors and closes back to this instance through
                // onHandleError and onHandleClosed.
                registration = new MultiLinkRegistration(gatt, discovered.readCharacteristic, discovered.writeCharacteristic, timeoutMillis);
                registration.setListener(MultiLinkCommunicator.this);
                packetChannel = new PacketChannel(gatt, discovered.writeCharacteristic);
                packetChannel.start();

                // Without MLRInitializer, reliableConnection stays null. registerService then
                // never sets the reliable option, and onDataReceived sends every packet down the
                // plain path.
                if (MLRInitializer.isLoaded()) {
                    reliableConnection = new MLRConnectionHelper(packetChannel, gatt.getMacAddress());
                } else {
                    log.warn("MLRInitializer not setup. Reliable multilink unsupported");
                    reliableConnection = null;
                }
                // Set last, so callers see the future complete only after every channel field has
                // been assigned.
                result.set(services);
            }
            @Override
            public void onFailure(Throwable thrown) {
                // Logged, then passed on. registration stays null, so registerService cannot be used
                // until a later discovery succeeds.
                Log.e("ContentValues", "Multi-Link character registration failed.", thrown);
                result.setException(thrown);
            }
        }, MoreExecutors.directExecutor());

        return result;
    }

    private ListenableFuture<DiscoveredServices> queryServiceInfo(ServiceDiscovery.Result info) throws Exception {
        ServiceInfoQuery query;
        // Example: protocolVersion 0 always takes the legacy query, while version 2 takes the
        // registration-service query unless useRegistrationService was set false.
        if (info.protocolVersion >= 1 && useRegistrationService) {
            log.trace("Using RegistrationService for info query");
            query =  new RegistrationServiceInfoQuery(gatt, info.readCharacteristic, info.writeCharacteristic, info.registrationOptions);
        } else {
            log.trace("Using legacy characteristic for info query");
            query = new LegacyServiceInfoQuery(gatt);
        }
        return query.query();
    }

    private ListenableFuture checkServices(DiscoveredServices services) throws Exception {
        log.trace("Available multi-link services: {}", services.getServices());
        // An empty service list fails the chain here, so discoverServices reports a
        // MultiLinkException and creates no channels.
        if (services.getServices().isEmpty()) {
            return Futures.immediateFailedFuture(new MultiLinkException("No supported services."));
        }

        return Futures.immediateFuture(services);
    }

    /**
     * Callback entry point for handling a data received from a specific BLE characteristic.
     *
     * @param client client that received the data.
     * @param serviceUuid service of the received changed characteristic.
     * @param characteristicUuid characteristic that received the data.
     * @param data the received data.
     */
    private void onDataReceived(GattClient client, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // Before discovery any characteristic is accepted; after it, notifications on other
        // characteristics are ignored.
        if (registeredCharacteristic == null || registeredCharacteristic.equals(characteristicUuid)) {
            // A packet needs the handle byte plus at least one payload byte; null, empty and
            // one-byte packets are dropped.
            if (data == null || data.length < 2) {
                log.warn("Multi-link data packet is too small");
                return;
            }

            // Masking with 0xFF reads the signed byte as 0 to 255, so a first byte of 0x85 gives
            // handle 133 rather than -123. Handle 0 is never dispatched.
            int handle = (data[0] & 0xFF);
            if (handle == 0) {
                return;
            }

            MultiLinkServiceCommunicator communicator = getCommunicatorByHandle(handle, false);
            // Only handles with the high bit set get this second lookup. Example: first byte 0xA5
            // (165) has no communicator; 0xA5 & 0x70 is 0x20, shifted right by 4 gives 2, and OR
            // 0x80 gives 0x82, so handle 130 is tried.
            if (communicator == null && (handle & 0x80) > 0) {
                // Fall back to the handle held in bits 4-6, keeping the high bit set
                handle = ((handle & 0x70)>>4 | 0x80) & 0xFF;
                communicator = getCommunicatorByHandle(handle, false);
            }

            if (communicator == null) {
                log.trace("onCharacteristicChanged: No callback for handle {}. Probably sharing a characteristic", handle);
            } else {
                // Reliable handles pass the whole packet, handle byte included, to the reliable
                // connection, which received communicator::onPacketReceived in
                // onRegistrationResult. Other handles pass the payload without its first byte, so
                // 5 bytes in gives 4 bytes out.
                if (reliableConnection != null && communicator.getInfo().isReliable()) {
                    reliableConnection.receiveRawPacket(data);
                } else {
                    // Strip the leading handle byte
                    byte[] unencrypted = new byte[data.length - 1];
                    System.arraycopy(data, 1, unencrypted, 0, data.length - 1);
                    communicator.onPacketReceived(unencrypted);
                }
            }
        }
    }

    /**
     * Used to register a service.
     *
     * @param service the {@link MultiLinkService} for the service to listen to
     * @param callback the {@link Callback} implementation for service registration notifications
     * @param requestReliable whether or not to request a reliable service if supported
     *
     * @return a future with the registration result
     */
    public ListenableFuture<MultiLinkServiceHandle> registerService(MultiLinkService service, Callback callback, boolean requestReliable) {
        // Requires a successful discoverServices first; before that, registration is null and the
        // call below throws NullPointerException.
        if (service == null) {
            throw new IllegalArgumentException("serviceType is null");
        } else if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        log.debug("Registering Multi-Link service: {} requestReliable: {}", service, requestReliable);

        int options = 0;
        // Sets option bit 2 only when reliable was requested and a reliable connection exists;
        // otherwise options stays 0.
        if (requestReliable && reliableConnection != null) {
            options |= 2;
        }
        return Futures.transformAsync(registration.registerService(service, options), result -> onRegistrationResult(service, callback, result), MoreExecutors.directExecutor());
    }

    private ListenableFuture onRegistrationResult(MultiLinkService service, Callback callback, RegisterResponse result) throws Exception {

        SettableFuture registerResult = SettableFuture.create();
        // A null response or any status other than SUCCESS fails the future; a null response is
        // logged and described as status -1.
        if (result != null && result.getStatus() == RegisterResponse.SUCCESS) {
            ServiceConnectionInfo sci = new ServiceConnectionInfo(service, result.isReliable(), result.getMaxPacketSize(), result.getHandle());
            MultiLinkServiceCommunicator communicator = new MultiLinkServiceCommunicator(gatt.getMacAddress(), sci, this, packetChannel, reliableConnection, callback);
            // The communicator enters both maps before the reliable handle is opened and before
            // the callback runs, so packets for the new handle can already be routed. The reliable
            // decision below follows the device's response, not the caller's request.
            synchronized (lock) {
                communicatorsByHandle.put(result.getHandle(), communicator);
                communicatorsByService.put(service, communicator);
            }
            if (reliableConnection != null && result.isReliable()) {
                reliableConnection.onOpenHandle(result.getHandle(), service.id, DEFAULT_OPEN_FLAGS, communicator::onPacketReceived);
            }
            callback.onServiceRegistered(service);
            registerResult.set(communicator);
            log.debug("Multi-Link service {} communicating on handle {}, isReliable: {}", service, result.getHandle(), result.isReliable());
        } else {
            int status = result != null ? result.getStatus() : -1;
            log.debug("Registration for {} failed: {}", service, status);

            String reason = RegisterResponse.statusToString(status);
            registerResult.setException(new MultiLinkException("Register returned a bad status: " + reason));
        }
        return registerResult;
    }

    public ListenableFuture<Void> register(MultiLinkService service, Callback callback) {
        return registerServiceCallback(service, callback, false);
    }

    public ListenableFuture<Void> unregister(MultiLinkService service) {
        if (service == null) {
            throw new IllegalArgumentException("service is null");
        }

        // Removing the communicator first means that packets arriving for this handle while the
        // close request is pending are no longer dispatched.
        MultiLinkServiceCommunicator communicator = getCommunicatorByService(service, true);
        if (communicator == null) {
            log.warn("Closing unregistered handled");
            // Unregistering an unknown service succeeds at once without contacting the device.
            return Futures.immediateFuture(null);
        }
        communicator.markClosed();
        int handle = communicator.getInfo().getHandle();
        // Once the device answers, the future yields null whatever close status comes back; only
        // that status is logged.
        return Futures.transform(registration.closeHandle(service, handle), closeResult -> onCloseResult(handle, closeResult), MoreExecutors.directExecutor());
    }

    private Void onCloseResult(int handle, CloseHandleResponse result) {
        String status = CloseHandleResponse.statusToString(result.getStatus());
        log.debug("Close handle [{}] returned status: [{}]", handle, status);
        return null;
    }

    /**
     * Blocks until the send completes. An unregistered service throws IOException before sending,
     * and a send failure surfaces as IOException through Futures.getChecked.
     */
    public void sendPayloadSync(MultiLinkService service, byte[] payload, int options) throws IOException {
        if (payload == null || payload.length == 0) {
            throw new IllegalArgumentException("payload is invalid");
        }
        MultiLinkServiceCommunicator communicator = getCommunicatorByService(service, false);
        if (communicator == null) {
            throw new IOException("Service [" + service + "] not registered");
        }
        Futures.getChecked(communicator.send(new PayloadBuffer(payload)), IOException.class);
    }

    /**
     * Unlike sendPayloadSync, an unregistered service gives a failed future rather than a thrown
     * exception; a null or empty payload still throws IllegalArgumentException at once.
     */
    public ListenableFuture<Void> sendPayload(MultiLinkService service, byte[] payload) {
        if (payload == null || payload.length == 0) {
            throw new IllegalArgumentException("payload is invalid");
        }
        MultiLinkServiceCommunicator communicator = getCommunicatorByService(service, false);
        if (communicator == null) {
            return Futures.immediateFailedFuture(new IOException("Service [" + service + "] not registered"));
        }

        return communicator.send(new PayloadBuffer(payload));
    }

    @Deprecated
    public ListenableFuture<Void> sendPayloadAsync(MultiLinkService service, byte[] payload) {
        return sendPayload(service, payload);
    }

    /**
     * Both handle events from the registration remove the communicator by handle and mark it
     * closed, without a device request.
     */
    @Override
    public void onHandleError(int handle) {
        closeHandle(handle);
    }

    @Override
    public void onHandleClosed(int handle) {
        closeHandle(handle);
    }

    /**
     * With remove true, the entry also leaves the handle map so both maps stay in step; with
     * remove false it is a plain lookup. getCommunicatorByHandle mirrors this from the handle
     * side.
     */
    private MultiLinkServiceCommunicator getCommunicatorByService(MultiLinkService service, boolean remove) {
        MultiLinkServiceCommunicator communicator;
        synchronized (lock) {
            communicator = remove ? communicatorsByService.remove(service) : communicatorsByService.get(service);
            if (communicator != null && remove) {
                communicatorsByHandle.remove(communicator.getInfo().getHandle());
            }
        }
        return communicator;
    }

    private MultiLinkServiceCommunicator getCommunicatorByHandle(int handle, boolean remove) {
        MultiLinkServiceCommunicator communicator;
        synchronized (lock) {
            communicator = remove ? communicatorsByHandle.remove(handle) : communicatorsByHandle.get(handle);
            if (communicator != null && remove) {
                communicatorsByService.remove(communicator.getInfo().getService());
            }
        }
        return communicator;
    }

    private static Void toVoid(MultiLinkServiceHandle result) {
        return null;
    }
}
