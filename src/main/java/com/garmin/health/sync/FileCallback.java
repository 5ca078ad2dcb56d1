/*
 * Binder IPC contract with one call, getFileName, which returns a String across processes. A
 * caller turns a received IBinder into a FileCallback with Stub.asInterface and gets either the
 * local Stub subclass or a Proxy. The Proxy marshals the call into a transaction, which
 * Stub.onTransact unpacks before running the real getFileName. NullFileCallback answers null and
 * has no binder.
 */
package com.garmin.health.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FileCallback extends IInterface {

  String getFileName() throws RemoteException;

  abstract class Stub extends Binder implements FileCallback {

    /**
     * Written by Proxy and checked by enforceInterface in the Stub, so both sides must use the
     * same string.
     */
    private static final String DESCRIPTOR = "com.garmin.health.sync.IFileCallback";
    static final int TRANSACTION_getFileName = 1;

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A same-process binder yields the Stub attached in the constructor, so calls skip
     * marshalling; a remote binder is wrapped in a Proxy, and null gives null.
     */
    public static FileCallback asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin != null && iin instanceof FileCallback ?
            (FileCallback) iin :
            new Proxy(obj);
      }
    }

    /**
     * Once a fallback is set, any further call throws; a null argument sets nothing and returns
     * false.
     */
    public static boolean setDefaultImpl(FileCallback impl) {
      if (FileCallback.Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      } else if (impl != null) {
        FileCallback.Stub.Proxy.sDefaultImpl = impl;
        return true;
      } else {
        return false;
      }
    }

    public static FileCallback getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case TRANSACTION_getFileName:
          data.enforceInterface(DESCRIPTOR);
          String fileName = this.getFileName();
          // The status is written before the result so Proxy.readException finds it first.
          reply.writeNoException();
          reply.writeString(fileName);
          return true;
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements FileCallback {

      private IBinder mRemote;
      public static FileCallback sDefaultImpl;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public String getFileName() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // When transact returns false and a fallback is set, the call is answered locally;
          // otherwise readException rethrows any remote exception before the String is read.
          if (!this.mRemote.transact(Stub.TRANSACTION_getFileName, _data, _reply, 0)
              && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getFileName();
          } else {
            _reply.readException();
            return _reply.readString();
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }

  /**
   * Its null asBinder travels through a Proxy as a null binder, which Stub.asInterface on the far
   * side turns back into null.
   */
  class NullFileCallback implements FileCallback {

    @Override
    public String getFileName() throws RemoteException {
      return null;
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
