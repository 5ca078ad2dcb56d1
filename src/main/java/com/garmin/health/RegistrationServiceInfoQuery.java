/*
 * Sends a service-info request to the registration service and turns the matching reply into
 * DiscoveredServices. MultiLinkUtils.request performs the exchange over the read and write
 * characteristics, using its default timeout.
 */
package com.garmin.health;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.UUID;

/**
 * Asks the device's registration service for the service list on the control channel.
 */
public final class RegistrationServiceInfoQuery implements ServiceInfoQuery {
    private final GattClient gatt;
    private final UUID readCharacteristic;
    private final UUID writeCharacteristic;
    private final int registrationOptions;

    public RegistrationServiceInfoQuery(GattClient gatt, UUID readCharacteristic, UUID writeCharacteristic, int registrationOptions) {
        this.gatt = gatt;
        this.readCharacteristic = readCharacteristic;
        this.writeCharacteristic = writeCharacteristic;
        this.registrationOptions = registrationOptions;
    }

    @Override
    public ListenableFuture<DiscoveredServices> query() {
        // Byte 0 is 0, byte 1 is the request type and byte 2 holds the low 8 bits of the
        // registration options.
        byte[] request = {0, MultiLinkUtils.SERVICE_INFO_REQUEST, (byte) registrationOptions};
        // A reply is matched by the type in its byte 1, and parsing starts at offset 2, after the
        // two leading bytes; parsing runs on the completing thread, and if it throws, the returned
        // future fails.
        return Futures.transformAsync(
                MultiLinkUtils.request(gatt, readCharacteristic, writeCharacteristic, request,
                        data -> data[1] == MultiLinkUtils.SERVICE_INFO_RESPONSE, MultiLinkUtils.DEFAULT_TIMEOUT_MILLIS),
                data -> Futures.immediateFuture(DiscoveredServices.parse(data, 2)), MoreExecutors.directExecutor());
    }
}
