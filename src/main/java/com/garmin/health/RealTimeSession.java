/*
 * Keeps one session per device address, bound to that address's current GATT client, and on
 * creation registers itself as the data listener for every real-time characteristic. enable turns
 * on a type's notifications, optionally after writing a sampling rate, and records one listener
 * per type; a later enable replaces the earlier listener. disable turns the notifications off and
 * drops the listener. Incoming data is mapped from its characteristic to a type, parsed and passed
 * to that type's listener; data for a type with no listener is dropped.
 */
package com.garmin.health;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeParser;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.device.realtime.util.RealTimeUuidDefinition;
import com.garmin.internal.util.Logger2;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Real-time streaming over one GATT connection: enabling a type turns on the notifications of its
 * characteristic; each notification is parsed and handed to the listener that enabled the type.
 */
public final class RealTimeSession implements GattDataListener {

    private static final Logger2 LOG = Logger2.getLogger(RealTimeSession.class);
    /**
     * Each GATT write or notification change blocks the calling thread for at most 10 seconds.
     */
    private static final long GATT_TIMEOUT_SECONDS = 10;
    private static final UUID SERVICE = RealTimeUuidDefinition.REAL_TIME_SERVICE_UUID;
    /**
     * One session per MAC address, replaced when the connection's GATT client changes.
     */
    private static final Map<String, RealTimeSession> SESSIONS = new ConcurrentHashMap<>();

    private final String macAddress;
    private final GattClient gatt;
    /**
     * The reverse of REAL_TIME_DATA_TYPE_TO_UUID, built once, used to route notifications and to
     * answer isEnabled.
     */
    private final Map<UUID, RealTimeDataType> typeByCharacteristic = new ConcurrentHashMap<>();
    private final Map<RealTimeDataType, RealTimeDataListener> listeners = new ConcurrentHashMap<>();

    private RealTimeSession(String macAddress, GattClient gatt) {
        this.macAddress = macAddress;
        this.gatt = gatt;
        // The listener is registered for every type up front, so enabling a type only needs the
        // notification switch.
        for (Map.Entry<RealTimeDataType, UUID> entry : RealTimeUuidDefinition.REAL_TIME_DATA_TYPE_TO_UUID.entrySet()) {
            typeByCharacteristic.put(entry.getValue(), entry.getKey());
            gatt.addDataListener(SERVICE, entry.getValue(), this);
        }
    }

    /**
     * The session of the device's current connection; null when the device is not connected.
     */
    public static RealTimeSession forDevice(String macAddress) {
        AbstractDeviceManager manager = AbstractDeviceManager.getDeviceManager();
        // Only a DeviceManagerImpl gives a GATT client; any other manager leads to null here.
        GattClient gatt = manager instanceof DeviceManagerImpl ? ((DeviceManagerImpl) manager).gattFor(macAddress) : null;
        if (gatt == null) {
            // Drops any stale session and removes its data listener, so a disconnected device
            // keeps none.
            close(macAddress);
            return null;
        }
        // The session is kept only while it is bound to the same client object, compared by
        // identity; otherwise a new session is built for the new client.
        return SESSIONS.compute(macAddress, (mac, session) ->
                session != null && session.gatt == gatt ? session : new RealTimeSession(mac, gatt));
    }

    /** Drops the session of a connection that ended. */
    static void close(String macAddress) {
        RealTimeSession session = SESSIONS.remove(macAddress);
        if (session != null) {
            session.gatt.removeDataListener(session);
        }
    }

    public void enable(RealTimeDataListener listener, RealTimeDataType type) {
        // The listener is stored before the notifications are switched on so that the first
        // notification finds it; if the switch fails, setNotifications removes it again.
        listeners.put(type, listener);
        setNotifications(type, true);
    }

    /** Writes the sampling rate (u8, samples per second) to the type's characteristic first. */
    public void enable(RealTimeDataListener listener, RealTimeDataType type, int samplingRate) {
        UUID characteristic = RealTimeUuidDefinition.REAL_TIME_DATA_TYPE_TO_UUID.get(type);
        try {
            // The rate is cast to a byte, so only its low 8 bits are sent: 25 goes as 0x19, and
            // 300 goes as 44.
            gatt.write(SERVICE, characteristic, new byte[]{(byte) samplingRate}).get(GATT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOG.warn("Writing the sampling rate of %s failed", e, type);
            // After a failed or timed-out write, the notifications stay as they were and no
            // listener is stored.
            return;
        }
        enable(listener, type);
    }

    public void disable(RealTimeDataListener listener, RealTimeDataType type) {
        setNotifications(type, false);
        // The two-argument remove deletes the entry only if this listener still holds the type, so
        // a listener enabled later by another caller stays.
        listeners.remove(type, listener);
    }

    /** Whether the characteristic's notifications are on in this session. */
    public boolean isEnabled(UUID characteristic) {
        RealTimeDataType type = typeByCharacteristic.get(characteristic);
        return type != null && listeners.containsKey(type);
    }

    private void setNotifications(RealTimeDataType type, boolean enabled) {
        try {
            gatt.setCharacteristicNotifications(SERVICE, RealTimeUuidDefinition.REAL_TIME_DATA_TYPE_TO_UUID.get(type), enabled)
                    .get(GATT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOG.warn("Turning %s notifications %s failed", e, type, enabled ? "on" : "off");
            // On a failure in either direction the type's listener is removed, so isEnabled
            // reports false and no data is delivered.
            listeners.remove(type);
        }
    }

    @Override
    public void onDataReceived(GattClient client, UUID service, UUID characteristic, byte[] data) {
        RealTimeDataType type = typeByCharacteristic.get(characteristic);
        RealTimeDataListener listener = type == null ? null : listeners.get(type);
        if (listener == null) {
            return;
        }
        RealTimeResult result = RealTimeParser.parse(type, data);
        // The parser may return null for data it cannot read; then nothing is delivered.
        if (result != null) {
            listener.onDataUpdate(macAddress, type, result);
        }
    }
}
