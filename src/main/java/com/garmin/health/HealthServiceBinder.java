/*
 * Server side of the health service's Binder interface. onTransact unpacks each call, runs the
 * abstract method a subclass supplies and writes the result back. asInterface gives the proxy.
 * Real-time data types cross as lists of enum names and are rebuilt with valueOf on the receiving
 * side. pair instead answers with the binder of the pairing handle. Proxy and onTransact must
 * write and read fields in the same order, so a change on one side needs the same change on the
 * other.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.IRealTimeDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder stub of the health service; {@link #asInterface} gives other processes its proxy. Types
 * travel as name lists, errors as a flag followed by the parcelled GHException.
 */
public abstract class HealthServiceBinder extends Binder implements IHealthService {

    /**
     * The proxy writes this string as the interface token and enforceInterface checks it here, so
     * both ends must use the same text.
     */
    private static final String DESCRIPTOR = "com.garmin.health.IHealthService";
    /**
     * Each code selects one call and must match between the proxy and onTransact; renumbering
     * breaks callers built against the old values.
     */
    static final int TRANSACTION_enableRealTimeData = 1;
    static final int TRANSACTION_disableRealTimeData = 2;
    static final int TRANSACTION_addRealTimeDataListener = 3;
    static final int TRANSACTION_removeRealTimeDataListener = 4;
    static final int TRANSACTION_pair = 5;

    public HealthServiceBinder() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder that lives in this process returns the local object
     * itself, so its calls skip parcelling entirely.
     */
    public static IHealthService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof IHealthService ? (IHealthService) iin : new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Only names cross the boundary, so both processes must declare the same enum constants.
     */
    private static List<String> names(List<RealTimeDataType> types) {
        List<String> names = new ArrayList<>();
        for (RealTimeDataType type : types) {
            names.add(type.name());
        }
        return names;
    }

    private static List<RealTimeDataType> types(Parcel data) {
        List<RealTimeDataType> types = new ArrayList<>();
        for (String name : data.createStringArrayList()) {
            // valueOf throws IllegalArgumentException for a name the receiving enum lacks.
            types.add(RealTimeDataType.valueOf(name));
        }
        return types;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        GHException result;
        switch (code) {
            // The descriptor query is answered without a token check because it is how a caller
            // learns which interface this binder serves.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_enableRealTimeData:
                data.enforceInterface(DESCRIPTOR);
                // The address is read before the type list because the proxy writes them in that
                // order.
                result = enableRealTimeData(data.readString(), types(data));
                break;
            case TRANSACTION_disableRealTimeData:
                data.enforceInterface(DESCRIPTOR);
                result = disableRealTimeData(data.readString(), types(data));
                break;
            case TRANSACTION_addRealTimeDataListener:
                data.enforceInterface(DESCRIPTOR);
                // Listener calls carry a binder where the address calls carry a string;
                // Stub.asInterface turns it back into a listener.
                result = addRealTimeDataListener(IRealTimeDataListener.Stub.asInterface(data.readStrongBinder()), types(data));
                break;
            case TRANSACTION_removeRealTimeDataListener:
                data.enforceInterface(DESCRIPTOR);
                result = removeRealTimeDataListener(IRealTimeDataListener.Stub.asInterface(data.readStrongBinder()), types(data));
                break;
            case TRANSACTION_pair: {
                data.enforceInterface(DESCRIPTOR);
                IPairingCallback callback = IPairingCallback.Stub.asInterface(data.readStrongBinder());
                // A flag of 0 means no device follows and gives null; any other value means a
                // parcelled device comes next.
                ScannedBleDevice device = data.readInt() != 0 ? ScannedBleDevice.CREATOR.createFromParcel(data) : null;
                IPairingHandle handle = pair(callback, device);
                reply.writeNoException();
                // A null handle goes out as a null binder, which the proxy's IPairingHandle
                // asInterface turns back into null.
                reply.writeStrongBinder(handle != null ? handle.asBinder() : null);
                return true;
            }
            default:
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
        // Example: a successful enable returns null, so the reply holds the no-exception marker
        // and 0; a failure writes 1 and then the exception's own fields.
        reply.writeNoException();
        reply.writeInt(result != null ? 1 : 0);
        if (result != null) {
            result.writeToParcel(reply, 0);
        }
        return true;
    }

    private static class Proxy implements IHealthService {
        private final IBinder mRemote;

        Proxy(IBinder remote) {
            this.mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        /** Sends the target (address or listener binder) and the types; reads the error reply. */
        private GHException call(int code, String macAddress, IInterface listener, List<RealTimeDataType> types) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // A non-null listener selects the binder form; the address calls pass null here,
                // and the code alone tells the receiver which form to read.
                if (listener != null) {
                    _data.writeStrongBinder(listener.asBinder());
                } else {
                    _data.writeString(macAddress);
                }
                _data.writeStringList(names(types));
                // Flags 0 make this a blocking call that returns once the remote method has
                // finished.
                mRemote.transact(code, _data, _reply, 0);
                // readException rethrows an exception the remote side wrote in place of the
                // no-exception marker, before any result field is read.
                _reply.readException();
                return _reply.readInt() != 0 ? GHException.CREATOR.createFromParcel(_reply) : null;
            } finally {
                // Both parcels come from a pool, so they are recycled in finally even when
                // transact or a read throws.
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public GHException enableRealTimeData(String macAddress, List<RealTimeDataType> types) throws RemoteException {
            return call(TRANSACTION_enableRealTimeData, macAddress, null, types);
        }

        @Override
        public GHException disableRealTimeData(String macAddress, List<RealTimeDataType> types) throws RemoteException {
            return call(TRANSACTION_disableRealTimeData, macAddress, null, types);
        }

        @Override
        public GHException addRealTimeDataListener(IRealTimeDataListener listener, List<RealTimeDataType> types) throws RemoteException {
            return call(TRANSACTION_addRealTimeDataListener, null, listener, types);
        }

        @Override
        public GHException removeRealTimeDataListener(IRealTimeDataListener listener, List<RealTimeDataType> types) throws RemoteException {
            return call(TRANSACTION_removeRealTimeDataListener, null, listener, types);
        }

        @Override
        public IPairingHandle pair(IPairingCallback callback, ScannedBleDevice device) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                // The 0/1 flag before the device mirrors the read in onTransact, which lets a null
                // device cross.
                _data.writeInt(device != null ? 1 : 0);
                if (device != null) {
                    device.writeToParcel(_data, 0);
                }
                mRemote.transact(TRANSACTION_pair, _data, _reply, 0);
                _reply.readException();
                return IPairingHandle.Stub.asInterface(_reply.readStrongBinder());
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }
    }
}
