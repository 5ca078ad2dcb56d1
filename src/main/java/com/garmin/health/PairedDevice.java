/*
 * Holds a paired device's fixed identity (address, unit id, name, product number) and its live
 * state: the connection state, the chosen accelerometer rate and the logging sources the device
 * reported. Moving to CONNECTED requests the logging types, and the answer is stored only while
 * the device is still connected. Real-time types are read from the GATT service of the manager's
 * current connection. All log downloads go through one LoggingSyncTask per device, created on
 * first use.
 */
package com.garmin.health;

import android.bluetooth.BluetoothGattService;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.util.RealTimeUuidDefinition;
import com.garmin.health.customlog.DataSource;
import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.customlog.LoggingSyncTask;

import com.garmin.internal.util.ExecutorHolder;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.EnumSet;
import java.util.Set;

/**
 * A paired device as the device manager keeps it. Its logged data is downloaded by one
 * LoggingSyncTask.
 */
final class PairedDevice implements SyncDevice {

    private final DeviceManagerImpl manager;
    private final String address;
    private final long unitId;
    private final String friendlyName;
    private final int productNumber;
    /**
     * Volatile because the connection code writes it while callers on any thread read it.
     */
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    /**
     * Starts at HZ_25 until samplingFrequency stores another rate; this class only keeps the
     * value.
     */
    private volatile AccelerometerSamplingRate accelerometerSetting = AccelerometerSamplingRate.HZ_25;
    /**
     * Guarded by this object's lock through syncTask().
     */
    private LoggingSyncTask syncTask;
    /**
     * Null until the device answers and cleared again on every state change.
     */
    private volatile Set<DataSource> loggingTypes;

    PairedDevice(DeviceManagerImpl manager, String address, long unitId, String friendlyName, int productNumber) {
        this.manager = manager;
        this.address = address;
        this.unitId = unitId;
        this.friendlyName = friendlyName;
        this.productNumber = productNumber;
    }

    @Override
    public String address() {
        return address;
    }

    @Override
    public long unitId() {
        return unitId;
    }

    @Override
    public String friendlyName() {
        return friendlyName;
    }

    int productNumber() {
        return productNumber;
    }

    @Override
    public DeviceModel model() {
        // Looked up again on each call, using the product number as a string together with the
        // friendly name.
        return DeviceModelRegistry.getInstance().findModel(String.valueOf(productNumber), friendlyName);
    }

    @Override
    public ConnectionState connectionState() {
        return connectionState;
    }

    void setConnectionState(ConnectionState state) {
        this.connectionState = state;
        // Cleared first so that an answer from an earlier connection is not reported after the
        // state changes.
        loggingTypes = null;
        if (state == ConnectionState.CONNECTED) {
            ListenableFuture<Set<DataSource>> types = DeviceRequestSender.requestLoggingTypes(address);
            // Runs on whichever thread completes the request; it re-reads connectionState so that
            // an answer arriving after a disconnect leaves the types null.
            types.addListener(() -> loggingTypes = connectionState == ConnectionState.CONNECTED
                    ? ExecutorHolder.await(types) : null, MoreExecutors.directExecutor());
        }
    }

    /** The types whose characteristic the connected device's real-time service holds. */
    @Override
    public Set<RealTimeDataType> supportedRealTimeTypes() {
        // When there is no GATT client, or it lacks the real-time service, the result is null
        // rather than an empty set.
        GattClient gatt = manager.gattFor(address);
        BluetoothGattService service = gatt == null ? null : gatt.getService(RealTimeUuidDefinition.REAL_TIME_SERVICE_UUID);
        if (service == null) {
            return null;
        }
        Set<RealTimeDataType> types = EnumSet.noneOf(RealTimeDataType.class);
        // A type counts as supported only when the characteristic mapped to it is present in the
        // service.
        for (RealTimeDataType type : RealTimeDataType.values()) {
            if (service.getCharacteristic(RealTimeUuidDefinition.REAL_TIME_DATA_TYPE_TO_UUID.get(type)) != null) {
                types.add(type);
            }
        }
        return types;
    }

    @Override
    public void samplingFrequency(AccelerometerSamplingRate rate) {
        this.accelerometerSetting = rate;
    }

    @Override
    public AccelerometerSamplingRate getAccelerometerSetting() {
        return accelerometerSetting;
    }

    /** The sources the connected device answered it can log; unknown (null) until it has answered. */
    @Override
    public Set<DataSource> supportedLoggingTypes() {
        return loggingTypes;
    }

    private synchronized LoggingSyncTask syncTask() {
        // Created once and reused, so listeners added earlier and the sync state carry across
        // calls.
        if (syncTask == null) {
            syncTask = new LoggingSyncTask(this);
        }
        return syncTask;
    }

    @Override
    public void downloadLoggedData() {
        syncTask().shouldSync();
    }

    @Override
    public void downloadLoggedData(LoggingSyncListener listener) {
        LoggingSyncTask task = syncTask();
        // The listener is added before shouldSync so that it is in place before the sync starts.
        task.addListener(listener);
        task.shouldSync();
    }

    @Override
    public boolean isDownloadingLoggedData() {
        return syncTask().isSyncing();
    }

    @Override
    public String toString() {
        return "PairedDevice{" + address + ", " + friendlyName + ", " + connectionState + "}";
    }
}
