/*
 * Exposes a Device to other processes over Binder, dispatching transaction codes by hand in
 * onTransact. A stub built with a device forwards each call to it. One built with an error holds
 * no device: it still answers address and error, and any code above TRANSACTION_error gets an
 * IllegalStateException carrying the error's message. wrap chooses the form and builds both as
 * GarminHealthService.DeviceStub. Each normal reply writes "no exception" first and then the
 * result, the layout a Binder proxy reads back.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.health.sync.SyncListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder stub of a device for other processes. The error form carries why there is no device; its
 * device calls fail with that error.
 */
public abstract class DeviceDelegate extends Binder implements IDeviceDelegate {

    /**
     * Null in the error form, which is what onTransact tests to refuse device calls.
     */
    protected final Device device;
    private final Throwable error;

    protected DeviceDelegate(Device device) {
        this.device = device;
        this.error = null;
        // Registers this object under DESCRIPTOR, so a caller in the same process gets it back
        // through queryLocalInterface without a Parcel round trip.
        this.attachInterface(this, DESCRIPTOR);
    }

    protected DeviceDelegate(Throwable error) {
        this.device = null;
        this.error = error;
        this.attachInterface(this, DESCRIPTOR);
    }

    /** The stub for the device; the error form when there is none. */
    public static DeviceDelegate wrap(Device device) {
        return device != null ? new GarminHealthService.DeviceStub(device)
                : new GarminHealthService.DeviceStub(new IllegalArgumentException("No such device."));
    }

    @Override
    public String address() {
        return device != null ? device.address() : null;
    }

    @Override
    public GHException error() {
        // Wraps the stored throwable anew on each call.
        return error != null ? new GHException(error) : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answered before enforceInterface, because this query carries no interface token.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside the device range go to Binder's own handling.
        if (code < TRANSACTION_address || code > TRANSACTION_supportedRealTimeTypes) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller's token differs from DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        // Relies on address and error being the two lowest codes in the range; only those two work
        // without a device.
        if (code > TRANSACTION_error && device == null) {
            reply.writeException(new IllegalStateException(error.getMessage()));
            return true;
        }
        switch (code) {
            case TRANSACTION_address:
                reply.writeNoException();
                reply.writeString(address());
                break;
            case TRANSACTION_error:
                GHException e = error();
                reply.writeNoException();
                // A 1 or 0 flag comes before the parcelable, so the reader knows whether a
                // GHException follows.
                reply.writeInt(e != null ? 1 : 0);
                if (e != null) {
                    e.writeToParcel(reply, 0);
                }
                break;
            case TRANSACTION_downloadLoggedDataWithListener:
                downloadLoggedDataWithListener(SyncListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case TRANSACTION_isDownloadingLoggedData:
                boolean downloading = isDownloadingLoggedData();
                reply.writeNoException();
                reply.writeInt(downloading ? 1 : 0);
                break;
            case TRANSACTION_downloadLoggedDataSync:
                downloadLoggedDataSync();
                reply.writeNoException();
                break;
            case TRANSACTION_samplingFrequency:
                // The rate travels as its enum name; valueOf throws for a name that is not a
                // constant.
                samplingFrequency(AccelerometerSamplingRate.valueOf(data.readString()));
                reply.writeNoException();
                break;
            default:
                // Any code in the range not matched above is answered as supportedRealTimeTypes. A
                // null list is sent as null, so the caller can tell "not connected" from an empty
                // set.
                List<RealTimeDataType> types = supportedRealTimeTypes();
                List<String> names = null;
                if (types != null) {
                    names = new ArrayList<>();
                    for (RealTimeDataType type : types) {
                        names.add(type.name());
                    }
                }
                reply.writeNoException();
                reply.writeStringList(names);
        }
        return true;
    }
}
