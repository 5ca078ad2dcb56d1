/*
 * Carries a passkey answer across a process boundary with the Binder pattern. On the answering
 * side, a RemoteAuthCompletion wraps a local AuthCompletion, and onTransact decodes a setPasskey
 * transaction and forwards the int to it. On the calling side, asInterface returns the local
 * object when the binder lives in the same process, and otherwise a Proxy that writes the
 * interface token and the passkey into a parcel and transacts. Both sides must agree on DESCRIPTOR
 * and the transaction code.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.internal.util.Logger2;

/**
 * Binder through which another process answers a passkey request.
 */
public class RemoteAuthCompletion extends Binder implements AuthCompletion, IInterface {

    private static final String DESCRIPTOR = "com.garmin.health.IAuthCompletion";
    static final int TRANSACTION_setPasskey = 1;
    private static final Logger2 LOG = Logger2.getLogger(RemoteAuthCompletion.class);

    private final AuthCompletion completion;

    public RemoteAuthCompletion(AuthCompletion completion) {
        this.completion = completion;
        // Registering the descriptor is what lets queryLocalInterface in asInterface find this
        // object in-process, so same-process callers skip the parcel round trip.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static AuthCompletion asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof AuthCompletion ? (AuthCompletion) iin : new Proxy(obj);
    }

    @Override
    public void setPasskey(int passkey) {
        completion.setPasskey(passkey);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == TRANSACTION_setPasskey) {
            // Throws if the parcel does not begin with the token Proxy writes first, so the int
            // read next lines up with what Proxy wrote.
            data.enforceInterface(DESCRIPTOR);
            this.setPasskey(data.readInt());
            reply.writeNoException();
            return true;
        }
        // Any other code, including the framework's own, goes to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements AuthCompletion {
        private final IBinder mRemote;

        Proxy(IBinder remote) {
            this.mRemote = remote;
        }

        /** A lost connection is logged; the pairing then times out on the device side. */
        @Override
        public void setPasskey(int passkey) {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(passkey);
                mRemote.transact(TRANSACTION_setPasskey, _data, _reply, 0);
                // Throws here if the receiving side wrote an exception instead of
                // writeNoException.
                _reply.readException();
            } catch (RemoteException e) {
                LOG.error("setPasskey failed", e);
            } finally {
                // Both parcels come from Parcel.obtain's pool and go back to it whether or not the
                // transaction succeeded.
                _reply.recycle();
                _data.recycle();
            }
        }
    }
}
