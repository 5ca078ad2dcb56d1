/*
 * Binder plumbing for a probe service that runs in another process. Stub is the service side: it
 * checks the interface token, unpacks each call and runs startProbing or stopProbing on itself.
 * Proxy is the client side: it writes the token and the arguments, sends the call, and rethrows
 * any exception the service reported. asInterface picks the local object or a Proxy, so callers go
 * through the same interface either way. Both sides must agree on the descriptor, the transaction
 * codes and the order of arguments.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of a probe hosted in another process.
 */
public interface IProbeService extends IInterface {

    /** Probes the phone's bonds, skipping the given addresses, and reports to the callback. */
    void startProbing(List<String> excludedAddresses, IDiscoveryCallbackStub callback) throws RemoteException;

    void stopProbing() throws RemoteException;

    abstract class Stub extends Binder implements IProbeService {

        /**
         * Proxy writes this token and enforceInterface checks it, so a call carrying a different
         * token is refused.
         */
        private static final String DESCRIPTOR = "com.garmin.health.IProbeService";
        /**
         * Proxy and Stub must use the same codes, because onTransact dispatches only on this
         * number.
         */
        static final int TRANSACTION_startProbing = 1;
        static final int TRANSACTION_stopProbing = 2;

        public Stub() {
            // Registering this object lets queryLocalInterface find it when the caller shares the
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IProbeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A caller in the same process gets the Stub itself and calls it directly, with no
            // parceling; any other caller gets a Proxy.
            return iin instanceof IProbeService ? (IProbeService) iin : new Proxy(obj);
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
                case TRANSACTION_startProbing:
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must match what Proxy writes: the string list first, then the
                    // callback binder.
                    List<String> addresses = data.createStringArrayList();
                    this.startProbing(addresses, IDiscoveryCallbackStub.Stub.asInterface(data.readStrongBinder()));
                    // An empty reply header means Proxy's readException finds nothing to throw.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopProbing:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopProbing();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes other than these go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IProbeService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startProbing(List<String> excludedAddresses, IDiscoveryCallbackStub callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(excludedAddresses);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking call that returns after the service's
                    // onTransact has finished.
                    mRemote.transact(TRANSACTION_startProbing, _data, _reply, 0);
                    // Rethrows an exception that the service wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycling happens in finally, so both parcels go back to the pool even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopProbing() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopProbing, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
