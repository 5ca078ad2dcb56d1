/*
 * Holds one Multi-Link service connection: the service, whether it is flagged reliable, the
 * largest packet size and its handle. The values are stored as given, unchecked, and never change.
 */
package com.garmin.health;

public final class ServiceConnectionInfo {
    private final MultiLinkService service;
    private final boolean reliable;
    private final int maxPacketSize;
    private final int handle;

    public ServiceConnectionInfo(MultiLinkService service, boolean reliable, int maxPacketSize, int handle) {
        this.service = service;
        this.reliable = reliable;
        this.maxPacketSize = maxPacketSize;
        this.handle = handle;
    }

    public MultiLinkService getService() {
        return service;
    }

    public boolean isReliable() {
        return reliable;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public int getHandle() {
        return handle;
    }
}
