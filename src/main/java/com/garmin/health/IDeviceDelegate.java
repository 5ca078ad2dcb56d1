/*
 * Declares the calls a paired device answers across processes, the transaction codes that pick
 * each call, and a Proxy that turns each method into one Binder transaction. Each Proxy method
 * obtains a reply parcel and passes it to call. call writes the token and, through a lambda, the
 * arguments, runs the transaction and rethrows any remote exception. The method then reads its own
 * result from the reply and recycles it. The receiving side must read arguments and write results
 * in the same order as the Proxy.
 */
package com.garmin.health;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.health.sync.SyncListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder interface of a paired device for other processes; {@link DeviceDelegate} is its stub.
 */
public interface IDeviceDelegate extends IInterface {

    /**
     * The Proxy sends this string as its interface token, so the receiving side must check against
     * the same text.
     */
    String DESCRIPTOR = "com.garmin.health.IDeviceDelegate";
    /**
     * Each code picks one method; the numbers must match those the receiving side switches on.
     */
    int TRANSACTION_address = 1;
    int TRANSACTION_error = 2;
    int TRANSACTION_downloadLoggedDataWithListener = 3;
    int TRANSACTION_isDownloadingLoggedData = 4;
    int TRANSACTION_downloadLoggedDataSync = 5;
    int TRANSACTION_samplingFrequency = 6;
    int TRANSACTION_supportedRealTimeTypes = 7;

    /** The device's address; null for the error form. */
    String address() throws RemoteException;

    /** Why no device could be given; null when there is one. */
    GHException error() throws RemoteException;

    void downloadLoggedDataWithListener(SyncListener listener) throws RemoteException;

    boolean isDownloadingLoggedData() throws RemoteException;

    void downloadLoggedDataSync() throws RemoteException;

    void samplingFrequency(AccelerometerSamplingRate rate) throws RemoteException;

    List<RealTimeDataType> supportedRealTimeTypes() throws RemoteException;

    /**
     * A null binder gives null. A binder from this process returns the local object, so calls stay
     * direct; otherwise a Proxy wraps it.
     */
    static IDeviceDelegate asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof IDeviceDelegate ? (IDeviceDelegate) iin : new Proxy(obj);
    }

    class Proxy implements IDeviceDelegate {
        private final IBinder mRemote;

        Proxy(IBinder remote) {
            this.mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        /** Sends one call; fill writes the arguments. The reply is returned for reading. */
        private Parcel call(int code, java.util.function.Consumer<Parcel> fill, Parcel reply) throws RemoteException {
            Parcel _data = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                fill.accept(_data);
                mRemote.transact(code, _data, reply, 0);
                reply.readException();
                return reply;
            } finally {
                _data.recycle();
            }
        }

        @Override
        public String address() throws RemoteException {
            Parcel _reply = Parcel.obtain();
            try {
                // The empty lambda is for calls that carry no arguments beyond the token.
                return call(TRANSACTION_address, d -> { }, _reply).readString();
            } finally {
                _reply.recycle();
            }
        }

        @Override
        public GHException error() throws RemoteException {
            Parcel _reply = Parcel.obtain();
            try {
                call(TRANSACTION_error, d -> { }, _reply);
                // The reply carries a 0/1 flag and, when it is 1, the parcelled exception; 0 means
                // the device is available and gives null.
                return _reply.readInt() != 0 ? GHException.CREATOR.createFromParcel(_reply) : null;
            } finally {
                _reply.recycle();
            }
        }

        @Override
        public void downloadLoggedDataWithListener(SyncListener listener) throws RemoteException {
            Parcel _reply = Parcel.obtain();
            try {
                call(TRANSACTION_downloadLoggedDataWithListener,
                        d -> d.writeStrongBinder(listener != null ? listener.asBinder() : null), _reply);
            } finally {
                _reply.recycle();
            }
        }

        @Override
        public boolean isDownloadingLoggedData() throws RemoteException {
            Parcel _reply = Parcel.obtain();
            try {
                // The boolean crosses as an int, where any non-zero value means true.
                return call(TRANSACTION_isDownloadingLoggedData, d -> { }, _reply).readInt() != 0;
            } finally {
                _reply.recycle();
            }
        }

        @Override
        public void downloadLoggedDataSync() throws RemoteException {
            Parcel _reply = Parcel.obtain();
            try {
                call(TRANSACTION_downloadLoggedDataSync, d -> { }, _reply);
            } finally {
                _reply.recycle();
            }
        }

        @Override
        public void samplingFrequency(AccelerometerSamplingRate rate) throws RemoteException {
            Parcel _reply = Parcel.obtain();
            try {
                // rate must be non-null: name() runs inside the lambda before any transaction, and
                // the receiver gets only the constant's name.
                call(TRANSACTION_samplingFrequency, d -> d.writeString(rate.name()), _reply);
            } finally {
                _reply.recycle();
            }
        }

        @Override
        public List<RealTimeDataType> supportedRealTimeTypes() throws RemoteException {
            Parcel _reply = Parcel.obtain();
            try {
                List<String> names = call(TRANSACTION_supportedRealTimeTypes, d -> { }, _reply).createStringArrayList();
                // A null list written by the remote side comes back as null, not as an empty list,
                // and is passed on as null.
                if (names == null) {
                    return null;
                }
                List<RealTimeDataType> types = new ArrayList<>();
                for (String name : names) {
                    // valueOf throws IllegalArgumentException when the remote side sends a name
                    // this enum lacks.
                    types.add(RealTimeDataType.valueOf(name));
                }
                return types;
            } finally {
                _reply.recycle();
            }
        }
    }
}
