/*
 * Maps each real-time data type to its characteristic UUID under one service.
 */
package com.garmin.device.realtime.util;

import com.garmin.device.realtime.RealTimeDataType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * The real-time GATT service and the characteristic that streams each data type.
 */
public final class RealTimeUuidDefinition {

    public static final UUID REAL_TIME_SERVICE_UUID = uuid(0x0000);

    public static final Map<RealTimeDataType, UUID> REAL_TIME_DATA_TYPE_TO_UUID;

    static {
        Map<RealTimeDataType, UUID> map = new EnumMap<>(RealTimeDataType.class);
        for (RealTimeDataType type : RealTimeDataType.values()) {
            // Each type gets id ordinal + 1, so HEART_RATE, ordinal 0, gets 1; reordering the enum
            // changes every UUID.
            map.put(type, uuid(0x0001 + type.ordinal()));
        }
        REAL_TIME_DATA_TYPE_TO_UUID = Collections.unmodifiableMap(map);
    }

    private RealTimeUuidDefinition() {
    }

    private static UUID uuid(int id) {
        // The id fills four hex digits of the first group, and the rest of the string is fixed.
        return UUID.fromString(String.format("5d8c%04x-1b3a-4d7e-9d4f-7a1c2b3e4f50", id));
    }
}
