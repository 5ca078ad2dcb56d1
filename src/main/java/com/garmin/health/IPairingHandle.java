/*
 * Binder handle on a running pairing. The stub is the pairing side's object, whose cancel stops
 * the pairing, and the Proxy lets the starting process call it. The stub answers only the cancel
 * code and sends its boolean back as int 1 or 0; every other code goes to Binder's default
 * handling.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder handle on a running pairing.
 */
public interface IPairingHandle extends IInterface {

    /** Stops the pairing; false when it had already ended. */
    boolean cancel() throws RemoteException;

    abstract class Stub extends Binder implements IPairingHandle {

        private static final String DESCRIPTOR = "com.garmin.health.IPairingHandle";
        static final int TRANSACTION_cancel = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process returns the local handle, so cancel
         * runs directly.
         */
        public static IPairingHandle asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPairingHandle ? (IPairingHandle) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the cancel code is served here; the descriptor query and every other code go to
            // super.onTransact.
            if (code == TRANSACTION_cancel) {
                data.enforceInterface(DESCRIPTOR);
                // The result comes from this process's implementation, which reports whether the
                // pairing was still running.
                boolean cancelled = this.cancel();
                reply.writeNoException();
                reply.writeInt(cancelled ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPairingHandle {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean cancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call blocking until cancel has returned in the other
                    // process.
                    mRemote.transact(TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                    // readException rethrows a remote failure first; any non-zero int then means
                    // the pairing was stopped by this call.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
