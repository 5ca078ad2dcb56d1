/*
 * Binder interface through which the pairing side reports an auth request, an auth timeout, a
 * failure or a success back to the process that started the pairing. The stub's onTransact reads
 * at most one argument per call, invokes the abstract method here, and answers with only the
 * no-exception marker. The Proxy sends all four methods through one call helper, which picks the
 * argument layout from the transaction code. The auth completion and the device delegate cross as
 * binders and are rebuilt on arrival.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.health.bluetooth.PairingFailedException;

/**
 * Binder callback through which another process follows a pairing it started.
 */
public interface IPairingCallback extends IInterface {

    void authRequested(AuthCompletion completion) throws RemoteException;

    void authTimeout() throws RemoteException;

    void pairingFailed(PairingFailedException exception) throws RemoteException;

    void pairingSucceeded(IDeviceDelegate device) throws RemoteException;

    abstract class Stub extends Binder implements IPairingCallback {

        /**
         * The Proxy sends this string as its token and enforceInterface checks it, so both
         * processes need the same text.
         */
        private static final String DESCRIPTOR = "com.garmin.health.IPairingCallback";
        static final int TRANSACTION_authRequested = 1;
        static final int TRANSACTION_authTimeout = 2;
        static final int TRANSACTION_pairingFailed = 3;
        static final int TRANSACTION_pairingSucceeded = 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the local callback; others
         * are wrapped in a Proxy.
         */
        public static IPairingCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPairingCallback ? (IPairingCallback) iin : new Proxy(obj);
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
                case TRANSACTION_authRequested:
                    data.enforceInterface(DESCRIPTOR);
                    // The completion arrives as a strong binder and
                    // RemoteAuthCompletion.asInterface rebuilds it, so answering it reaches back
                    // into the pairing side.
                    this.authRequested(RemoteAuthCompletion.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_authTimeout:
                    data.enforceInterface(DESCRIPTOR);
                    this.authTimeout();
                    break;
                case TRANSACTION_pairingFailed:
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 gives a null exception; otherwise the exception's fields follow.
                    this.pairingFailed(data.readInt() != 0 ? PairingFailedException.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_pairingSucceeded:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null device; a remote one is wrapped in an
                    // IDeviceDelegate Proxy.
                    this.pairingSucceeded(IDeviceDelegate.asInterface(data.readStrongBinder()));
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // All four methods return nothing, so the reply holds only the no-exception marker.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPairingCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * The code alone selects the layout, and it must match onTransact. pairingFailed
             * writes a 0/1 flag and the exception, and authTimeout writes only the token.
             * authRequested and pairingSucceeded write the binder, which may be null. For example,
             * authTimeout passes null for both arguments and sends just the token.
             */
            private void call(int code, IBinder binder, PairingFailedException exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_pairingFailed) {
                        _data.writeInt(exception != null ? 1 : 0);
                        if (exception != null) {
                            exception.writeToParcel(_data, 0);
                        }
                    } else if (code != TRANSACTION_authTimeout) {
                        _data.writeStrongBinder(binder);
                    }
                    // Flags 0 make the call blocking until the callback has run in the other
                    // process.
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void authRequested(AuthCompletion completion) throws RemoteException {
                // A completion that is already an IInterface sends its existing binder. Any other
                // completion is wrapped in a new RemoteAuthCompletion, which is passed where an
                // IBinder is expected so that the other side can reach it.
                call(TRANSACTION_authRequested, completion instanceof IInterface ? ((IInterface) completion).asBinder()
                        : new RemoteAuthCompletion(completion), null);
            }

            @Override
            public void authTimeout() throws RemoteException {
                call(TRANSACTION_authTimeout, null, null);
            }

            @Override
            public void pairingFailed(PairingFailedException exception) throws RemoteException {
                call(TRANSACTION_pairingFailed, null, exception);
            }

            @Override
            public void pairingSucceeded(IDeviceDelegate device) throws RemoteException {
                // A null device is sent as a null binder, which the receiver turns back into null.
                call(TRANSACTION_pairingSucceeded, device != null ? device.asBinder() : null, null);
            }
        }
    }
}
