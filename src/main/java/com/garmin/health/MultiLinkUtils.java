package com.garmin.health;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The Multi-Link GATT service and its control channel. Every packet on the service's
 * characteristics starts with a handle byte; handle 0 carries control messages, each a type byte
 * and its fields (little-endian):
 * VERSION_REQUEST / VERSION_RESPONSE(version, registration options),
 * SERVICE_INFO_REQUEST(options) / SERVICE_INFO_RESPONSE(count, service ids u16),
 * REGISTER_REQUEST(service u16, options) / REGISTER_RESPONSE(service u16, status, handle, reliable, max packet u16),
 * CLOSE_HANDLE_REQUEST(service u16, handle) / CLOSE_HANDLE_RESPONSE(service u16, handle, status),
 * and from the device HANDLE_CLOSED(handle) and HANDLE_ERROR(handle).
 */
public final class MultiLinkUtils {
    public static final UUID SERVICE_UUID = UUID.fromString("28513ba6-1f97-4928-917e-476e7df4dbec");
    /** Readable characteristic listing the service ids (count, then u16 ids) on devices without the registration service. */
    public static final UUID LEGACY_INFO_UUID = UUID.fromString("a5ffe945-9b99-4257-9e53-0fe2fbcde805");

    public static final int VERSION_REQUEST = 0;
    public static final int VERSION_RESPONSE = 1;
    public static final int SERVICE_INFO_REQUEST = 2;
    public static final int SERVICE_INFO_RESPONSE = 3;
    public static final int REGISTER_REQUEST = 4;
    public static final int REGISTER_RESPONSE = 5;
    public static final int CLOSE_HANDLE_REQUEST = 6;
    public static final int CLOSE_HANDLE_RESPONSE = 7;
    public static final int HANDLE_CLOSED = 8;
    public static final int HANDLE_ERROR = 9;

    static final long DEFAULT_TIMEOUT_MILLIS = 10000;

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Multi-Link timer");
        thread.setDaemon(true);
        return thread;
    });

    private MultiLinkUtils() {
    }

    static int readUInt16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    /**
     * Writes a control message and completes with the first control message from the device
     * that answers it, or fails after timeoutMillis.
     */
    static ListenableFuture<byte[]> request(GattClient gatt, UUID readCharacteristic, UUID writeCharacteristic,
                                            byte[] message, Predicate<byte[]> answers, long timeoutMillis) {
        SettableFuture<byte[]> answer = SettableFuture.create();
        GattDataListener listener = (client, service, characteristic, data) -> {
            if (data.length > 1 && data[0] == 0 && answers.test(data)) {
                answer.set(data);
            }
        };
        gatt.addDataListener(SERVICE_UUID, readCharacteristic, listener);
        answer.addListener(() -> gatt.removeDataListener(listener), MoreExecutors.directExecutor());
        Futures.addCallback(gatt.write(SERVICE_UUID, writeCharacteristic, message), new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(Throwable thrown) {
                answer.setException(thrown);
            }
        }, MoreExecutors.directExecutor());
        return Futures.withTimeout(answer, timeoutMillis, TimeUnit.MILLISECONDS, TIMER);
    }
}
