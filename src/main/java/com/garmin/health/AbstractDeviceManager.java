package com.garmin.health;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.RealTimeDataListener;

import java.util.Set;
import java.util.concurrent.Future;

/**
 * Keeps the paired devices: pairs, forgets and connects them and runs their real-time data.
 */
public abstract class AbstractDeviceManager {

    private static volatile AbstractDeviceManager deviceManager;

    static void setDeviceManager(AbstractDeviceManager manager) {
        deviceManager = manager;
    }

    /**
     * @throws IllegalStateException before the library is initialised
     */
    public static AbstractDeviceManager getDeviceManager() {
        AbstractDeviceManager manager = deviceManager;
        if (manager == null) {
            throw new IllegalStateException("The library is not initialized.");
        }
        return manager;
    }

    /** The paired device at the address, or null. */
    public abstract Device getDevice(String macAddress);

    public abstract Set<Device> getPairedDevices();

    /** Unpairs the device and drops its connection. */
    public abstract void forget(String macAddress);

    /**
     * Connects to the scanned device, asks the callback for the passkey the device shows, and
     * reports the paired device or the failure. Cancelling the future stops the pairing.
     */
    public abstract Future<?> pair(ScannedBleDevice device, PairingCallback callback);

    public abstract void enableRealTimeData(String macAddress, Set<RealTimeDataType> types);

    public abstract void disableRealTimeData(String macAddress, Set<RealTimeDataType> types);

    public abstract void addRealTimeDataListener(RealTimeDataListener listener, Set<RealTimeDataType> types);

    public abstract void removeRealTimeDataListener(RealTimeDataListener listener, Set<RealTimeDataType> types);

    public abstract void addConnectionStateListener(DeviceConnectionStateListener listener);

    public abstract void removeConnectionStateListener(DeviceConnectionStateListener listener);
}
