/*
 * Keeps two records, the real time data types each device address has asked for and the listeners
 * for each type, and forwards device data callbacks to those listeners on the main thread. Enable
 * and disable calls update the per-address record at once, then hand the session work to the
 * background executor. There, enableTypesOnDevice and disableTypesOnDevice are synchronized on the
 * instance, so their session loops run one at a time. Each device connection re-enables the
 * recorded types for that address, so requests made while disconnected take effect once a session
 * exists. The parser is reset on connect and before accelerometer enabling, and deinitialized on
 * disconnect.
 */
package com.garmin.health.realtime;

import android.os.Handler;
import android.os.Looper;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeParser;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.device.realtime.util.RealTimeUuidDefinition;
import com.garmin.health.AbstractDeviceManager;
import com.garmin.health.Device;
import com.garmin.health.DeviceConnectionStateListener;
import com.garmin.health.LoggingDevice;
import com.garmin.health.RealTimeSession;
import com.garmin.health.bluetooth.FailureCode;
import com.garmin.health.licensing.LicenseChecker;
import com.garmin.internal.util.ExecutorHolder;
import com.garmin.internal.util.Logger2;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class RealTimeDataManagerImpl implements RealTimeDataManager, DeviceConnectionStateListener, RealTimeDataListener {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RealTimeDataManagerImpl instance;
    private static final Logger2 LOG = Logger2.getLogger(RealTimeDataManagerImpl.class);
    /**
     * Listener callbacks are posted here, so listeners always run on the main thread rather than
     * on the thread that delivered the data.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LicenseChecker licenseChecker = LicenseChecker.getInstance();

    /**
     * The constructor gives every RealTimeDataType its own set, so get() never returns null for a
     * valid type; the requireNonNull checks below rely on that. Copy-on-write sets let dispatch
     * iterate while listeners are added or removed.
     */
    private final ConcurrentHashMap<RealTimeDataType, CopyOnWriteArraySet<RealTimeDataListener>> listenersByType;
    /**
     * Entries outlive disconnects; restoreTypes reads them on each connection to re-enable what
     * the app requested.
     */
    private final ConcurrentHashMap<String, Set<RealTimeDataType>> typesByAddress;

    private RealTimeDataManagerImpl() {
        // Initialize listeners by type
        ConcurrentHashMap<RealTimeDataType, CopyOnWriteArraySet<RealTimeDataListener>> map = new ConcurrentHashMap<>();
        // Filling every type up front means listener sets are never created lazily, so add and
        // remove never race to create one.
        for (RealTimeDataType type : RealTimeDataType.values()) {
            map.put(type, new CopyOnWriteArraySet<>());
        }
        this.listenersByType = map;

        // Initialize requested types by address
        this.typesByAddress = new ConcurrentHashMap<>();
    }

    public static RealTimeDataManagerImpl getInstance() {
        if (instance == null) {
            instance = new RealTimeDataManagerImpl();
        }
        return instance;
    }

    @Override
    public void addRealTimeDataListener(RealTimeDataListener listener, Set<RealTimeDataType> types) {
        // A listener given several types joins each type's set; adding the same listener twice
        // changes nothing because the sets hold no duplicates.
        for (RealTimeDataType type : types) {
            Objects.requireNonNull(listenersByType.get(type)
                    , "ASSERTION: Set of real time listeners was found to be null at runtime").add(listener);
        }
    }

    @Override
    public void disableRealTimeData(String macAddress, Set<RealTimeDataType> types) {
        // need to ensure the device parser is called first so that it can reset the logic.
        if (types.contains(RealTimeDataType.ACCELEROMETER)) {
            RealTimeParser.deinit();
        }
        Device device = AbstractDeviceManager.getDeviceManager().getDevice(macAddress);
        // The parser deinit above has already run by the time an unpaired address throws here.
        if (device == null) {
            throw new IllegalArgumentException(String.format(
                    "The device with address %s is not paired.", macAddress));
        }
        // Remove from memory.
        Set<RealTimeDataType> enabledDataTypes = typesByAddress.get(macAddress);
        // Null when this address never had types enabled; only the device-side disable then runs.
        if (enabledDataTypes != null) {
            enabledDataTypes.removeAll(types);
        }
        // Stop listening.
        ExecutorHolder.getBackgroundExecutor().submit(() -> disableTypesInBackground(macAddress, types));
    }

    @Override
    public void enableRealTimeData(String macAddress, Set<RealTimeDataType> types) {
        Device device = AbstractDeviceManager.getDeviceManager().getDevice(macAddress);
        if (device == null) {
            IllegalArgumentException e = new IllegalArgumentException(String.format(
                    "The device with address %s is not currently paired.", macAddress));
            LOG.error(String.format("enableRealTimeData(macAddress=%s, dataTypes=%s)", macAddress, types), e);
            throw e;
        }

        // Record the request for this device
        Set<RealTimeDataType> enabledDataTypes = typesByAddress.get(macAddress);
        // Requests merge: enabling {A} and later {B} leaves {A, B} recorded, and both are restored
        // on reconnect.
        if (enabledDataTypes != null) {
            enabledDataTypes.addAll(types);
        } else {
            // The caller's types are copied into a new set, so a later removeAll in
            // disableRealTimeData never alters the caller's set.
            typesByAddress.put(macAddress, new CopyOnWriteArraySet<>(types));
        }
        // An empty set is still recorded and still submitted; enableTypesOnDevice returns after
        // the session lookup without enabling anything.
        if (types.isEmpty()) {
            LOG.warn("Garmin Health SDK client attempted to enable real time data types, but provided empty list.");
        }
        // The types are enabled now if we're connected, or later via onDeviceConnected if we're not.
        ExecutorHolder.getBackgroundExecutor().submit(() -> enableTypesInBackground(macAddress, types));
    }

    private void disableTypesInBackground(String macAddress, Set<RealTimeDataType> types) {
        // The loop works on its own copy of the types rather than the caller's set.
        disableTypesOnDevice(macAddress, new HashSet<>(types));
    }

    @Override
    public void onDataUpdate(String macAddress, RealTimeDataType realTimeDataType, RealTimeResult data) {
        try {
            // Data can still arrive after a device is unpaired; such updates are dropped here.
            Device device = AbstractDeviceManager.getDeviceManager().getDevice(macAddress);
            if (device == null) {
                LOG.log("onDataUpdate(macAddress=%s, dataType=%s) Real time callback received for device after it was unpaired.", macAddress, realTimeDataType);
                return;
            }
            // Unlicensed types are dropped before any listener sees them.
            if (!licenseChecker.isLicensed(realTimeDataType)) {
                LOG.info("Garmin Health SDK received callback for data type not licensed to partner: realTimeDataType=" + realTimeDataType.name());
                return;
            }
            // Each listener gets its own posted task. The loop walks a snapshot of the
            // copy-on-write set, so a listener removed after this point may still receive updates
            // already posted.
            for (RealTimeDataListener listener : Objects.requireNonNull(listenersByType.get(realTimeDataType))) {
                mainHandler.post(() -> dispatchUpdate(listener, macAddress, realTimeDataType, data));
            }
        } catch (Throwable e) {
            LOG.log("onDataUpdate(macAddress=%s, dataType=%s) Unexpected error caught in internal real time parsing.", e, macAddress, realTimeDataType);
        }
    }

    @Override
    public void onDeviceConnected(Device device) {
        // need to ensure the device parser is called first so that it can reset the logic.
        RealTimeParser.reset();

        // Restore the types requested for this device on the background executor.
        ExecutorHolder.getBackgroundExecutor().submit(() -> restoreTypes(device));
    }

    @Override
    public void onDeviceDisconnected(Device device) {
        // Deinit runs on every disconnect, whichever types were enabled.
        RealTimeParser.deinit();
    }

    @Override
    public void onDeviceConnectionFailed(Device device, FailureCode failureCode) {
        // no-op
    }

    @Override
    public void onServiceDisconnected() {
        // no-op
    }

    @Override
    public void removeRealTimeDataListener(RealTimeDataListener listener, Set<RealTimeDataType> types) {
        for (RealTimeDataType type : types) {
            Objects.requireNonNull(listenersByType.get(type)
                    , "ASSERTION: Set of real time listeners was found to be null at runtime").remove(listener);
        }
    }

    private void enableTypesInBackground(String macAddress, Set<RealTimeDataType> types) {
        enableTypesOnDevice(macAddress, new HashSet<>(types));
    }

    private synchronized void disableTypesOnDevice(String macAddress, Set<RealTimeDataType> types) {
        // A session exists only while the BLE connection is up.
        RealTimeSession session = RealTimeSession.forDevice(macAddress);
        // No session is available when the BLE connection is gone
        if (session == null) {
            LOG.warn("Garmin Health SDK failed to disable real time types, likely because BLE connection severed.");
            return;
        }
        for (RealTimeDataType type : types) {
            // Passing this as the listener routes device data back through onDataUpdate, where
            // licensing is checked before fan-out.
            session.disable(this, type);
        }
    }

    private synchronized void enableTypesOnDevice(String macAddress, Set<RealTimeDataType> types) {
        RealTimeSession session = RealTimeSession.forDevice(macAddress);
        if (session == null) {
            LOG.warn("Garmin Health SDK failed to enable real time types, likely because BLE connection severed.");
            return;
        }

        // If we have no new types to enable, early exit
        if (types == null || types.isEmpty()) {
            return;
        }

        // Start or resume enabling the data types
        for (RealTimeDataType type : types) {
            // Other types are enabled directly; the accelerometer also needs the device's
            // configured accelerometer setting value.
            if (!(type == RealTimeDataType.ACCELEROMETER)) {
                session.enable(this, type);
            } else {
                LoggingDevice device = (LoggingDevice) AbstractDeviceManager.getDeviceManager().getDevice(macAddress);
                // Returning here ends the whole loop, so types iterated after the accelerometer
                // are not enabled in this call.
                if (device == null) {
                    return;
                }
                // need to ensure the device parser is called first so that it can reset the logic.
                RealTimeParser.reset();
                session.enable(this, type, device.getAccelerometerSetting().getValue());
            }
        }
    }

    private void restoreTypes(Device device) {
        // Re-enables the types previously requested for this device.
        enableTypesOnDevice(device.address(), typesByAddress.get(device.address()));
    }

    private static void dispatchUpdate(RealTimeDataListener listener, String macAddress, RealTimeDataType realTimeDataType, RealTimeResult data) {
        // Runs on the main thread, since it is only reached through mainHandler.post.
        listener.onDataUpdate(macAddress, realTimeDataType, data);
    }

    public Set<RealTimeDataType> queryEnabledTypes(String macAddress) {
        // The result comes from the live session, not from the typesByAddress record, so it can
        // differ from what the app requested.
        Set<RealTimeDataType> realTimeTypes = new HashSet<>();
        RealTimeSession session = RealTimeSession.forDevice(macAddress);
        if (session == null) {
            LOG.warn("Garmin Health SDK failed to query real time types, likely because BLE connection severed.");
            // With no session, no type is enabled.
            return EnumSet.noneOf(RealTimeDataType.class);
        }
        for (RealTimeDataType type : RealTimeDataType.values()) {
            // A type counts as enabled when the session reports its mapped UUID as enabled.
            if (session.isEnabled(RealTimeUuidDefinition.REAL_TIME_DATA_TYPE_TO_UUID.get(type))) {
                realTimeTypes.add(type);
            }
        }
        return realTimeTypes;
    }
}
