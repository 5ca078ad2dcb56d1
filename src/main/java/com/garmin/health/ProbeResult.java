package com.garmin.health;

import com.garmin.device.discovery.BleDiscoveredDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What probing has learned so far: the devices found among the phone's Bluetooth bonds, by address.
 */
public class ProbeResult {

    private final Map<String, BleDiscoveredDevice> devices = new ConcurrentHashMap<>();

    public BleDiscoveredDevice get(String address) {
        return devices.get(address);
    }

    public void record(BleDiscoveredDevice device) {
        devices.put(device.macAddress(), device);
    }
}
