/*
 * Declares the health service calls that cross process boundaries. They turn real-time data on or
 * off for a device address, add or remove listeners for data types, and start a pairing. The
 * real-time calls report failure through their return value rather than by throwing, while pair
 * returns a handle the caller can use to cancel the pairing.
 */
package com.garmin.health;

import android.os.IInterface;
import android.os.RemoteException;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.IRealTimeDataListener;

import java.util.List;

/**
 * What the health service offers other processes. Each call answers null on success or the error.
 */
public interface IHealthService extends IInterface {

    GHException enableRealTimeData(String macAddress, List<RealTimeDataType> types) throws RemoteException;

    GHException disableRealTimeData(String macAddress, List<RealTimeDataType> types) throws RemoteException;

    GHException addRealTimeDataListener(IRealTimeDataListener listener, List<RealTimeDataType> types) throws RemoteException;

    GHException removeRealTimeDataListener(IRealTimeDataListener listener, List<RealTimeDataType> types) throws RemoteException;

    IPairingHandle pair(IPairingCallback callback, ScannedBleDevice device) throws RemoteException;
}
