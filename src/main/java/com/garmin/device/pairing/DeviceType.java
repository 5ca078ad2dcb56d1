package com.garmin.device.pairing;

import com.garmin.device.pairing.setup.HandshakeOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The kinds of device a pairing can be for, each with the handshake options it pairs with.
 * A scanned device names its kind by the constant's name.
 */
public enum DeviceType {
    /** A device of no known kind: a plain handshake. */
    NONE(new HandshakeOptions(false)),
    /** A watch speaking GFDI, which authenticates during the handshake. */
    GFDI(new HandshakeOptions(true));

    public static final Map<String, DeviceType> BY_NAME;

    static {
        Map<String, DeviceType> byName = new HashMap<>();
        for (DeviceType type : values()) {
            byName.put(type.name(), type);
        }
        BY_NAME = Collections.unmodifiableMap(byName);
    }

    public final HandshakeOptions handshakeOptions;

    DeviceType(HandshakeOptions handshakeOptions) {
        this.handshakeOptions = handshakeOptions;
    }
}
