package com.garmin.health;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Asks the device which Multi-Link services it offers.
 */
public interface ServiceInfoQuery {
    ListenableFuture<DiscoveredServices> query();
}
