/*
 * Carries real-time readings and an identifier query between processes over Binder. asInterface
 * gives a caller either the local Stub or a Proxy. The Proxy packs each call into a parcel headed
 * by the interface token and sends it under a transaction code. Stub.onTransact checks the token,
 * unpacks the same fields in the same order and calls the local implementation. Both sides must
 * agree on that field order and on the two codes.
 */
package com.garmin.device.realtime.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeResult;

/**
 * Binder interface of a real-time listener in another process. The type travels by name and the
 * result as a flagged parcel.
 */
public interface IRealTimeDataListener extends IInterface {

    /**
     * The type is sent by enum name, so an unknown name makes valueOf throw in onTransact.
     */
    void onDataUpdate(String macAddress, RealTimeDataType type, RealTimeResult result) throws RemoteException;

    long getIdentifier() throws RemoteException;

    abstract class Stub extends Binder implements IRealTimeDataListener {

        private static final String DESCRIPTOR = "com.garmin.device.realtime.listeners.IRealTimeDataListener";
        static final int TRANSACTION_onDataUpdate = 1;
        static final int TRANSACTION_getIdentifier = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder living in this process yields the object itself, so calls skip parceling; a
         * remote one gets a Proxy, and null gives null.
         */
        public static IRealTimeDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IRealTimeDataListener ? (IRealTimeDataListener) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDataUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    String macAddress = data.readString();
                    RealTimeDataType type = RealTimeDataType.valueOf(data.readString());
                    // An int of 0 stands for a null result; any other value means a RealTimeResult
                    // parcel follows, matching the flag the Proxy writes.
                    RealTimeResult result = data.readInt() != 0 ? RealTimeResult.CREATOR.createFromParcel(data) : null;
                    this.onDataUpdate(macAddress, type, result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getIdentifier:
                    data.enforceInterface(DESCRIPTOR);
                    long identifier = this.getIdentifier();
                    // The no-exception header must come before the long, because the Proxy calls
                    // readException before readLong.
                    reply.writeNoException();
                    reply.writeLong(identifier);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRealTimeDataListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDataUpdate(String macAddress, RealTimeDataType type, RealTimeResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(macAddress);
                    _data.writeString(type.name());
                    // Writes 1 and then the result's fields, or only 0 for null, so the Stub can
                    // tell the two apart.
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call; readException then rethrows any exception
                    // the Stub wrote into the reply.
                    mRemote.transact(TRANSACTION_onDataUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getIdentifier() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getIdentifier, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
