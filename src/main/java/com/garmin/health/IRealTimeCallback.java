package com.garmin.health;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback of another process that answers a paired device's passkey request.
 */
public interface IRealTimeCallback extends IInterface {
    void authRequested(IDeviceDelegate device, AuthCompletion completion) throws RemoteException;
}
