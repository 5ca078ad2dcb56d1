/*
 * Binder interface through which a discovery probe in another process reports devices it finds,
 * asks whether it should stop, and reports errors. The stub's onTransact reads each call's
 * arguments, invokes the matching abstract method in this process, and writes the no-exception
 * marker. For isCancelled it also writes the boolean. The Proxy writes the same layouts on the
 * probe's side. A device crosses as a 0/1 flag followed by the parcelled device when the flag is
 * 1.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.device.discovery.BleDiscoveredDevice;
import com.garmin.device.discovery.DiscoveredDevice;

/**
 * Binder callback through which a probe in another process reports what it finds. Errors travel as
 * DiscoveryError names.
 */
public interface IDiscoveryCallbackStub extends IInterface {

    void onDeviceDiscovered(DiscoveredDevice device) throws RemoteException;

    boolean isCancelled() throws RemoteException;

    void onError(String error) throws RemoteException;

    abstract class Stub extends Binder implements IDiscoveryCallbackStub {

        /**
         * Both the Proxy's token and enforceInterface use this string, so both processes need the
         * same text even though it differs from the interface's name.
         */
        private static final String DESCRIPTOR = "com.garmin.health.IDiscoveryCallback";
        static final int TRANSACTION_onDeviceDiscovered = 1;
        static final int TRANSACTION_isCancelled = 2;
        static final int TRANSACTION_onError = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the local callback, so
         * discovery in the same process calls it directly.
         */
        public static IDiscoveryCallbackStub asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IDiscoveryCallbackStub ? (IDiscoveryCallbackStub) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The descriptor query is answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDeviceDiscovered:
                    data.enforceInterface(DESCRIPTOR);
                    // The receiver rebuilds every non-null device with
                    // BleDiscoveredDevice.CREATOR. The parcel must therefore hold that type's
                    // layout, whatever the sender's runtime type.
                    this.onDeviceDiscovered(data.readInt() != 0 ? BleDiscoveredDevice.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isCancelled:
                    data.enforceInterface(DESCRIPTOR);
                    // The result comes from this process's own implementation and crosses as int 1
                    // or 0.
                    boolean cancelled = this.isCancelled();
                    reply.writeNoException();
                    reply.writeInt(cancelled ? 1 : 0);
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // The error crosses as a plain string and may be null.
                    this.onError(data.readString());
                    reply.writeNoException();
                    return true;
                // Unknown codes fall through to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDiscoveryCallbackStub {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDeviceDiscovered(DiscoveredDevice device) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 flag tells the receiver whether a parcelled device follows, which
                    // lets a null device cross.
                    if (device != null) {
                        _data.writeInt(1);
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call blocking, so the probe waits until the callback has
                    // run in the other process.
                    mRemote.transact(TRANSACTION_onDeviceDiscovered, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isCancelled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isCancelled, _data, _reply, 0);
                    // readException rethrows a remote failure before the boolean is read.
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The string is written as is; the receiver passes it to onError without
                    // checking it.
                    _data.writeString(error);
                    mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
