/*
 * Serves one device address across processes through Binder. A Stub holds the address and
 * registers itself under the descriptor, so asInterface hands back that same object when the
 * caller is in its own process. Otherwise asInterface wraps the binder in a Proxy, which sends
 * transaction 1 and reads the address back from the reply.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder naming the device a sync reported to a {@link com.garmin.health.sync.SyncListener} runs for.
 */
public interface SyncSession extends IInterface {

    String address() throws RemoteException;

    class Stub extends Binder implements SyncSession {

        /**
         * Both sides must use the same descriptor: the Proxy writes it as the interface token, and
         * enforceInterface in onTransact checks it before answering.
         */
        private static final String DESCRIPTOR = "com.garmin.health.ISyncSession";
        static final int TRANSACTION_address = 1;

        private final String address;

        public Stub(String address) {
            this.address = address;
            // attachInterface is what lets queryLocalInterface return this Stub, so in-process
            // callers of asInterface skip the Proxy and any parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SyncSession asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // From another process queryLocalInterface finds nothing, so the caller gets a Proxy
            // over the remote binder.
            return iin instanceof SyncSession ? (SyncSession) iin : new Proxy(obj);
        }

        @Override
        public String address() {
            return address;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_address) {
                data.enforceInterface(DESCRIPTOR);
                // The reply must be written in the order the Proxy reads it: the no-exception
                // header first, then the string.
                reply.writeNoException();
                reply.writeString(address);
                return true;
            }
            // Other codes, such as the interface query, fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements SyncSession {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String address() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_address, _data, _reply, 0);
                    // readException rethrows an exception the remote side wrote into the reply,
                    // before the string is read.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    // Both parcels are returned to the pool in finally, so they are freed even
                    // when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
