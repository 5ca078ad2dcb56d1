/*
 * Sends register and close-handle requests on the control channel, and passes the handle events
 * the device reports to a listener. The constructor subscribes deviceEvents to the read
 * characteristic, and close removes that subscription. Each request goes through
 * MultiLinkUtils.request, which listens only until an answer matching its test arrives or the
 * timeout runs out.
 */
package com.garmin.health;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.UUID;

/**
 * Registers services and closes their handles on the control channel, and passes the handle
 * closures and errors the device reports to the listener.
 */
public final class MultiLinkRegistration {
    private final GattClient gatt;
    private final UUID readCharacteristic;
    private final UUID writeCharacteristic;
    private final long timeoutMillis;
    private volatile HandleListener listener;

    /**
     * The listener is read once into a local, so a concurrent close or setListener cannot change
     * it between the check and the call.
     */
    private final GattDataListener deviceEvents = (client, service, characteristic, data) -> {
        HandleListener current = listener;
        // Drops data packets, whose handle byte is nonzero, and control messages too short to hold
        // a handle.
        if (current == null || data.length < 3 || data[0] != 0) {
            return;
        }
        if (data[1] == MultiLinkUtils.HANDLE_CLOSED) {
            current.onHandleClosed(data[2] & 0xFF);
        } else if (data[1] == MultiLinkUtils.HANDLE_ERROR) {
            current.onHandleError(data[2] & 0xFF);
        }
    };

    public MultiLinkRegistration(GattClient gatt, UUID readCharacteristic, UUID writeCharacteristic, long timeoutMillis) {
        this.gatt = gatt;
        this.readCharacteristic = readCharacteristic;
        this.writeCharacteristic = writeCharacteristic;
        this.timeoutMillis = timeoutMillis;
        gatt.addDataListener(MultiLinkUtils.SERVICE_UUID, readCharacteristic, deviceEvents);
    }

    public void setListener(HandleListener listener) {
        this.listener = listener;
    }

    public ListenableFuture<RegisterResponse> registerService(MultiLinkService service, int options) {
        // The request holds handle 0, the type, the service id little-endian and then the options.
        // For example, id 0x0102 is sent as the bytes 2 and 1.
        byte[] request = {0, MultiLinkUtils.REGISTER_REQUEST, (byte) service.id, (byte) (service.id >> 8), (byte) options};
        return Futures.transformAsync(
                MultiLinkUtils.request(gatt, readCharacteristic, writeCharacteristic, request,
                        data -> data.length >= 4 && data[1] == MultiLinkUtils.REGISTER_RESPONSE && MultiLinkUtils.readUInt16(data, 2) == service.id,
                        timeoutMillis),
                data -> Futures.immediateFuture(RegisterResponse.parse(data)), MoreExecutors.directExecutor());
    }

    public ListenableFuture<CloseHandleResponse> closeHandle(MultiLinkService service, int handle) {
        byte[] request = {0, MultiLinkUtils.CLOSE_HANDLE_REQUEST, (byte) service.id, (byte) (service.id >> 8), (byte) handle};
        return Futures.transformAsync(
                MultiLinkUtils.request(gatt, readCharacteristic, writeCharacteristic, request,
                        data -> data.length >= 5 && data[1] == MultiLinkUtils.CLOSE_HANDLE_RESPONSE && (data[4] & 0xFF) == handle,
                        timeoutMillis),
                data -> Futures.immediateFuture(CloseHandleResponse.parse(data)), MoreExecutors.directExecutor());
    }

    public void close() {
        gatt.removeDataListener(deviceEvents);
        listener = null;
    }
}
