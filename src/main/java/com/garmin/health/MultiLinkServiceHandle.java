package com.garmin.health;

/**
 * A registered Multi-Link service.
 */
public interface MultiLinkServiceHandle {
    ServiceConnectionInfo getInfo();
}
