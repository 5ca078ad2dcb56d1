package com.garmin.health;

import java.util.UUID;

/**
 * Gets each notification of a characteristic a GattClient listens to.
 */
public interface GattDataListener {
    void onDataReceived(GattClient client, UUID serviceUuid, UUID characteristicUuid, byte[] data);
}
