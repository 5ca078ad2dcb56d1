/*
 * Reads the service-list characteristic of the Multi-Link service and parses it from offset 0 into
 * DiscoveredServices. The future fails when the read fails.
 */
package com.garmin.health;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Reads the service list from the legacy info characteristic.
 */
public final class LegacyServiceInfoQuery implements ServiceInfoQuery {
    private final GattClient gatt;

    public LegacyServiceInfoQuery(GattClient gatt) {
        this.gatt = gatt;
    }

    @Override
    public ListenableFuture<DiscoveredServices> query() {
        // The parse runs on the thread that completes the read, and a parse exception fails the
        // returned future.
        return Futures.transformAsync(gatt.read(MultiLinkUtils.SERVICE_UUID, MultiLinkUtils.LEGACY_INFO_UUID),
                data -> Futures.immediateFuture(DiscoveredServices.parse(data, 0)), MoreExecutors.directExecutor());
    }
}
