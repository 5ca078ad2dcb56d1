/*
 * Prepares a connected GATT device for Multi-Link traffic and reports the characteristics and
 * protocol version to use. discover checks the required services at once and fails fast, then
 * chains two asynchronous steps on the direct executor: enabling notifications on the read
 * characteristic, and only after that sending the version request, so the reply cannot come before
 * notifications are on. The result fails for a missing service or characteristic and for any
 * failure of those steps other than a timeout.
 */
package com.garmin.health;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * Finds the Multi-Link characteristics (the first notifying one is read, the first writable one
 * is write), turns notifications on and asks the device for its protocol version. A device that
 * does not answer within the timeout speaks version 0.
 */
public final class ServiceDiscovery {
    public static final class Result {
        public final UUID readCharacteristic;
        public final UUID writeCharacteristic;
        public final int protocolVersion;
        public final int registrationOptions;

        Result(UUID readCharacteristic, UUID writeCharacteristic, int protocolVersion, int registrationOptions) {
            this.readCharacteristic = readCharacteristic;
            this.writeCharacteristic = writeCharacteristic;
            this.protocolVersion = protocolVersion;
            this.registrationOptions = registrationOptions;
        }

        @Override
        public String toString() {
            return "read " + readCharacteristic + " write " + writeCharacteristic + " version " + protocolVersion;
        }
    }

    private final GattClient gatt;
    private final long timeoutMillis;

    public ServiceDiscovery(GattClient gatt, long timeoutMillis) {
        this.gatt = gatt;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * @param additionalServices GATT services the device must offer besides Multi-Link; null for none
     */
    public ListenableFuture<Result> discover(UUID[] additionalServices) {
        BluetoothGattService service = gatt.getService(MultiLinkUtils.SERVICE_UUID);
        if (service == null) {
            return Futures.immediateFailedFuture(new MultiLinkException("Device has no Multi-Link service"));
        }
        if (additionalServices != null) {
            for (UUID uuid : additionalServices) {
                if (gatt.getService(uuid) == null) {
                    return Futures.immediateFailedFuture(new MultiLinkException("Device has no service " + uuid));
                }
            }
        }
        UUID read = null;
        UUID write = null;
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            int properties = characteristic.getProperties();
            // While read is still unset, a characteristic that both notifies and accepts writes is
            // taken as read and not considered for write.
            if (read == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                read = characteristic.getUuid();
            } else if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                write = characteristic.getUuid();
            }
        }
        if (read == null || write == null) {
            return Futures.immediateFailedFuture(new MultiLinkException("Multi-Link characteristics not found"));
        }
        // Copies that are effectively final, since the lambda cannot capture read and write, which
        // the loop reassigns.
        UUID readCharacteristic = read;
        UUID writeCharacteristic = write;
        return Futures.transformAsync(gatt.setCharacteristicNotifications(MultiLinkUtils.SERVICE_UUID, read, true),
                enabled -> queryVersion(readCharacteristic, writeCharacteristic), MoreExecutors.directExecutor());
    }

    private ListenableFuture<Result> queryVersion(UUID read, UUID write) {
        // The request is the two bytes 0 and VERSION_REQUEST; a reply counts only with at least 4
        // bytes and VERSION_RESPONSE in byte 1, and bytes 2 and 3 are read unsigned, so a byte
        // 0xFF gives 255, not -1.
        ListenableFuture<Result> answer = Futures.transform(
                MultiLinkUtils.request(gatt, read, write, new byte[] {0, MultiLinkUtils.VERSION_REQUEST},
                        data -> data.length >= 4 && data[1] == MultiLinkUtils.VERSION_RESPONSE, timeoutMillis),
                data -> new Result(read, write, data[2] & 0xFF, data[3] & 0xFF), MoreExecutors.directExecutor());
        // Only a timeout counts as a device without version support, giving version 0 and options
        // 0; other failures stay failures.
        return Futures.catching(answer, TimeoutException.class, e -> new Result(read, write, 0, 0), MoreExecutors.directExecutor());
    }
}
