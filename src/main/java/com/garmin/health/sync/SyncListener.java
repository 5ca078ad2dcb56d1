/*
 * Binder IPC contract through which sync progress reaches a listener that may live in another
 * process. onStart, onProgress, onError, onComplete and onStop each carry a SyncSession binder,
 * and getIdentifier returns a long. On the calling side, Proxy writes the interface token and each
 * argument into a Parcel in a fixed order and sends it under a numbered transaction code. On the
 * receiving side, Stub.onTransact checks the token, reads the arguments back in the same order and
 * invokes the implementation. When transact returns false, a Proxy falls back to one static
 * default implementation. NullSyncListener does nothing and reports identifier 0.
 */
package com.garmin.health.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.health.GHException;
import com.garmin.health.SyncSession;

public interface SyncListener extends IInterface {

  void onProgress(SyncSession sync, int progress) throws RemoteException;

  void onError(SyncSession sync, GHException ghException) throws RemoteException;

  void onComplete(SyncSession sync, boolean newData, FileCallback fileCallback) throws RemoteException;

  void onStart(SyncSession sync) throws RemoteException;

  void onStop(SyncSession sync) throws RemoteException;

  long getIdentifier() throws RemoteException;

  abstract class Stub extends Binder implements SyncListener {

    /**
     * Checked by enforceInterface on every call except INTERFACE_TRANSACTION, so Proxy and Stub
     * must use the same string.
     */
    private static final String DESCRIPTOR = "com.garmin.health.sync.ISyncListener";
    /**
     * Proxy and Stub share these codes, and renumbering one side misroutes calls; for example, a
     * Proxy sending 1 reaches the onStart case.
     */
    static final int TRANSACTION_onStart = 1;
    static final int TRANSACTION_onStop = 2;
    static final int TRANSACTION_onError = 3;
    static final int TRANSACTION_onProgress = 4;
    static final int TRANSACTION_onComplete = 5;
    static final int TRANSACTION_getIdentifier = 6;

    /**
     * Attaching this object under DESCRIPTOR lets asInterface hand same-process callers this
     * object instead of a Proxy.
     */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the local listener when queryLocalInterface finds one, and
     * otherwise a Proxy that forwards each call through transact.
     */
    public static SyncListener asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin != null && iin instanceof SyncListener ?
            (SyncListener) iin :
            new Proxy(obj);
      }
    }

    /**
     * Only one fallback can ever be set: once it is set, any further call throws, and a null
     * argument returns false without setting anything.
     */
    public static boolean setDefaultImpl(SyncListener impl) {
      if (SyncListener.Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      } else if (impl != null) {
        SyncListener.Stub.Proxy.sDefaultImpl = impl;
        return true;
      } else {
        return false;
      }
    }

    public static SyncListener getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    /**
     * The outer switch answers the descriptor query and getIdentifier, while the nested switch
     * handles the five callbacks and passes unknown codes to Binder.onTransact.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_getIdentifier:
          data.enforceInterface(DESCRIPTOR);
          long _result = this.getIdentifier();
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        default:
          switch (code) {
            case TRANSACTION_onStart: {
              data.enforceInterface(DESCRIPTOR);
              this.onStart(SyncSession.Stub.asInterface(data.readStrongBinder()));
              reply.writeNoException();
              return true;
            }
            case TRANSACTION_onStop: {
              data.enforceInterface(DESCRIPTOR);
              this.onStop(SyncSession.Stub.asInterface(data.readStrongBinder()));
              reply.writeNoException();
              return true;
            }
            // A presence flag comes before the exception: nonzero means a GHException parcel
            // follows and zero means null, matching what Proxy.onError writes.
            case TRANSACTION_onError: {
              data.enforceInterface(DESCRIPTOR);
              SyncSession _arg0 = SyncSession.Stub.asInterface(data.readStrongBinder());
              GHException _arg1;
              if (data.readInt() != 0) {
                _arg1 = GHException.CREATOR.createFromParcel(data);
              } else {
                _arg1 = null;
              }

              this.onError(_arg0, _arg1);
              reply.writeNoException();
              return true;
            }
            case TRANSACTION_onProgress: {
              data.enforceInterface(DESCRIPTOR);
              // Java evaluates arguments left to right, so the session binder is read before the
              // progress int, the same order Proxy.onProgress writes them.
              this.onProgress(SyncSession.Stub.asInterface(data.readStrongBinder()),
                  data.readInt());
              reply.writeNoException();
              return true;
            }
            case TRANSACTION_onComplete: {
              data.enforceInterface(DESCRIPTOR);
              // Reads the session binder, then the newData flag as an int (any nonzero value is
              // true), then the FileCallback binder; a null callback binder gives null from
              // FileCallback.Stub.asInterface.
              this.onComplete(SyncSession.Stub.asInterface(data.readStrongBinder()),
                  0 != data.readInt(),
                  FileCallback.Stub
                      .asInterface(data.readStrongBinder()));
              reply.writeNoException();
              return true;
            }
            default:
              return super.onTransact(code, data, reply, flags);
          }
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /**
     * Caller-side implementation: each method obtains two parcels, writes the token and then the
     * arguments, runs a synchronous transact with flags 0 and recycles both parcels in finally.
     */
    private static class Proxy implements SyncListener {

      private IBinder mRemote;
      /**
       * Static, so every SyncListener Proxy in the process shares it; Stub.setDefaultImpl sets it.
       */
      public static SyncListener sDefaultImpl;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }

      @Override
      public void onStart(SyncSession sync) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null session is sent as a null binder instead of being dereferenced.
          _data.writeStrongBinder(sync != null ? sync.asBinder() : null);
          // If transact returns false and a fallback is set, the call is rerouted to the default
          // implementation; otherwise readException rethrows any exception reported by the remote
          // side.
          if (!this.mRemote.transact(TRANSACTION_onStart, _data, _reply, 0)
              && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().onStart(sync);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onStop(SyncSession sync) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(sync != null ? sync.asBinder() : null);
          if (!this.mRemote.transact(TRANSACTION_onStop, _data, _reply, 0)
              && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().onStop(sync);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onError(SyncSession sync, GHException e) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(sync != null ? sync.asBinder() : null);
          // Writes 1 followed by the exception's parcel, or just 0 for null, because Stub reads
          // the flag first.
          if (e != null) {
            _data.writeInt(1);
            e.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }

          if (!this.mRemote.transact(TRANSACTION_onError, _data, _reply, 0)
              && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().onError(sync, e);
            return;
          }
          _reply.readException();
        } finally {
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
          // Uses the same fallback as the callbacks, except that a result comes back: either from
          // the default implementation or read as a long after the status.
          if (!mRemote.transact(TRANSACTION_getIdentifier, _data, _reply, 0)
              && getDefaultImpl() != null) {
            return getDefaultImpl().getIdentifier();
          } else {
            _reply.readException();
            return _reply.readLong();
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onProgress(SyncSession sync, int progress) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(sync != null ? sync.asBinder() : null);
          _data.writeInt(progress);
          if (!this.mRemote.transact(TRANSACTION_onProgress, _data, _reply, 0)
              && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().onProgress(sync, progress);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onComplete(
          SyncSession sync, boolean newData, FileCallback fileCallback)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(sync != null ? sync.asBinder() : null);
          // Booleans travel as ints, with true as 1 and false as 0.
          _data.writeInt(newData ? 1 : 0);
          // A NullFileCallback gives a null binder here, so the listener receives a null
          // FileCallback.
          _data.writeStrongBinder(fileCallback != null ? fileCallback.asBinder() : null);
          if (!this.mRemote.transact(TRANSACTION_onComplete, _data, _reply, 0)
              && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().onComplete(sync, newData, fileCallback);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }

  /**
   * No-op listener: every callback is ignored, getIdentifier returns 0 and asBinder returns null.
   */
  class NullSyncListener implements SyncListener {

    @Override
    public void onProgress(SyncSession sync, int progress) throws RemoteException {
    }

    @Override
    public void onError(SyncSession sync, GHException e) throws RemoteException {
    }

    @Override
    public void onComplete(
        SyncSession sync, boolean newData, FileCallback fileCallback)
        throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public void onStart(SyncSession sync) throws RemoteException {
    }

    @Override
    public void onStop(SyncSession sync) throws RemoteException {
    }

    @Override
    public long getIdentifier() throws RemoteException {
      return 0;
    }
  }
}
