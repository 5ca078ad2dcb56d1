/*
 * Holds the state of one device pairing or connection session. The device type and handshake
 * options are fixed when the object is built. The scanned device, record, device info, keys, token
 * and status flags are filled in later through setters. The identity getters each pick the first
 * usable value from the device info, the record or the scanned device, in a set priority. The
 * Parcel constructor and writeToParcel must read and write the fields in the same fixed order.
 */
package com.garmin.device.pairing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garmin.device.pairing.devices.BleScannedDevice;
import com.garmin.device.pairing.devices.DeviceInfoDTO;
import com.garmin.device.pairing.devices.DeviceRecord;
import com.garmin.device.pairing.setup.HandshakeOptions;
import com.garmin.health.DeviceIdentity;

import java.util.Objects;

/**
 * State of a device pairing or connection session.
 * Holds the device data, keys and flags collected along the way and can be passed around as a Parcelable.
 */
public class PairingState implements DeviceIdentity.Provider, Parcelable {
    /**
     * Both final fields are set only in constructors. Every constructor path either leaves
     * handshakeOptions non-null or throws.
     */
    private final DeviceType deviceType;
    private final HandshakeOptions handshakeOptions;
    private BleScannedDevice scannedDevice;
    private DeviceRecord deviceRecord;
    private DeviceInfoDTO deviceInfo;
    private byte[] localKey = null;
    private byte[] remoteKey = null;
    private byte[] sessionKey = null;
    private byte[] authToken;
    private boolean connected;
    private boolean bonded;
    private boolean verified;
    private boolean paired;
    /**
     * Boxed so that never set (null) stays distinct from an explicit false.
     */
    private Boolean cachedResult;
    private long timestamp;
    private boolean ready;
    private boolean enabled;


    /**
     * Passes null options, so the options come from the type matched by the scanned device's type
     * name.
     */
    public PairingState(BleScannedDevice scannedDevice) {
        this(scannedDevice, null);
    }

    /**
     * Constructor for a scanned device; when handshakeOptions is null they are taken from the device type
     * found by the scanned device's type name.
     */
    public PairingState(BleScannedDevice scannedDevice, HandshakeOptions handshakeOptions) {
        // The type must be resolved inside the this() call because that call has to come first.
        // The scanned device can only be stored after it. If the resolved type has no options, the
        // delegate throws IllegalArgumentException.
        this(null, findDeviceTypeByName(scannedDevice.typeName), handshakeOptions);
        setScannedDevice(scannedDevice);
    }

    // Falls back to NONE when the name is unknown or its type has no handshake options
    private static DeviceType findDeviceTypeByName(String name) {
        // A type that is found but has null handshake options is treated the same as an unknown
        // name.
        DeviceType type = DeviceType.BY_NAME.get(name);

        if (type != null && type.handshakeOptions != null) {
            return type;
        }
        return DeviceType.NONE;
    }

    /**
     * Constructor for a DeviceRecord, handshakeOptions will be taken from deviceType
     */
    public PairingState(DeviceRecord deviceRecord, DeviceType deviceType) {
        this(deviceRecord, deviceType, null);
    }

    /**
     * Constructor for a DeviceRecord; when handshakeOptions is null they are taken from deviceType
     */
    public PairingState(DeviceRecord deviceRecord, DeviceType deviceType, HandshakeOptions handshakeOptions) {
        // A newly built state starts ready, while the Parcel constructor restores whatever value
        // was written.
        this.ready = true;
        this.deviceType = deviceType;
        // Explicit options win over the type's defaults. With neither, construction fails, so
        // handshakeOptions is never null afterwards.
        if (handshakeOptions != null) {
            this.handshakeOptions = handshakeOptions;
        } else {
            HandshakeOptions options = deviceType.handshakeOptions;
            if (options != null) {
                this.handshakeOptions = options;
            } else {
                throw new IllegalArgumentException("Cannot initialize with device type that doesn't have handshake options");
            }
        }

        if (deviceRecord != null) {
            this.deviceRecord = deviceRecord;
        }
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public String getName() {
        // Uses the record's name only when it is non-empty. Otherwise it returns the scanned name
        // as-is, which may itself be null or empty. It returns "" only when there is no scanned
        // device.
        if (deviceRecord != null) {
            String name = deviceRecord.getName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        if (scannedDevice != null) {
            return scannedDevice.name;
        }
        return "";
    }

    public void setDeviceInfo(DeviceInfoDTO deviceInfo) {
        this.deviceInfo = deviceInfo;
        // Copies the unit id into the record held right now. A record set later through
        // setDeviceRecord does not get this id, so set the record first if the copy matters.
        if (deviceInfo != null && deviceRecord != null) {
            deviceRecord.setUnitId(deviceInfo.getUnitId());
        }
    }

    public void setCachedResult(boolean value) {
        this.cachedResult = value;
    }

    public void setScannedDevice(BleScannedDevice scannedDevice) {
        this.scannedDevice = scannedDevice;
    }

    public void setLocalKey(byte[] localKey) {
        this.localKey = localKey;
    }

    public void setRemoteKey(byte[] remoteKey) {
        this.remoteKey = remoteKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        // Connecting clears bonded, so setBonded(true) must come after setConnected(true) or it is
        // lost. Disconnecting leaves bonded unchanged.
        if (connected) {
            this.bonded = false;
        }
    }

    public void setBonded(boolean bonded) {
        this.bonded = bonded;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAuthToken(byte[] authToken) {
        this.authToken = authToken;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceRecord(DeviceRecord deviceRecord) {
        this.deviceRecord = deviceRecord;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public long getDeviceId() {
        // Returns the first positive id, checking the info unit id, then the record id, then the
        // scanned id. For example, unit id 0 and record id 42 give 42. -1 means none of them is
        // positive.
        if (deviceInfo != null && deviceInfo.getUnitId() > 0) {
            return deviceInfo.getUnitId();
        } else if (deviceRecord != null && deviceRecord.getDeviceId() > 0) {
            return deviceRecord.getDeviceId();
        }else if (scannedDevice != null && scannedDevice.deviceId > 0) {
            return scannedDevice.deviceId;
        }
        return -1;
    }

    @Override
    public String getProductNumber() {
        // A positive info product number is turned into decimal text, so 3456 gives "3456".
        // Failing that, the record's non-empty string is used. The scanned device is never
        // checked, so the result is null when neither applies.
        if (deviceInfo != null && deviceInfo.getProductNumber() > 0) {
            return String.valueOf(deviceInfo.getProductNumber());
        } else if (deviceRecord != null) {
            String productNumber = deviceRecord.getProductNumber();
            if (!TextUtils.isEmpty(productNumber)) {
                return productNumber;
            }
        }
        return null;
    }

    @Override
    public String getMacAddress() {
        // Only the scanned device supplies a MAC, so a state built from a record alone returns
        // null.
        if (scannedDevice != null) {
            return scannedDevice.macAddress;
        }
        return null;
    }

    @Override
    public DeviceInfoDTO getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public byte[] getAuthToken() {
        return authToken;
    }

    public boolean isConnected() {
        return connected;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public BleScannedDevice getScannedDevice() {
        return scannedDevice;
    }

    public DeviceRecord getDeviceRecord() {
        return deviceRecord;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public byte[] getLocalKey() {
        return localKey;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public byte[] getRemoteKey() {
        return remoteKey;
    }

    public HandshakeOptions getHandshakeOptions() {
        return handshakeOptions;
    }

    public boolean isBonded() {
        return bonded;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isPaired() {
        return paired;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Boolean getCachedResult() {
        return cachedResult;
    }

    public boolean isReady() {
        return ready;
    }

    protected PairingState(Parcel in) {
        // Reads must match writeToParcel in order and type. A new field must go at the same
        // position in both methods. valueOf throws IllegalArgumentException for a name with no
        // matching constant.
        deviceType = DeviceType.valueOf(in.readString());
        // Throws NullPointerException if the options came back null, which keeps the never-null
        // rule for unparcelled objects too.
        handshakeOptions = Objects.requireNonNull(in.readParcelable(HandshakeOptions.class.getClassLoader()));
        scannedDevice = in.readParcelable(BleScannedDevice.class.getClassLoader());
        deviceInfo = in.readParcelable(DeviceInfoDTO.class.getClassLoader());
        localKey = in.createByteArray();
        remoteKey = in.createByteArray();
        sessionKey = in.createByteArray();
        paired = in.readByte() != 0;
        // 0 = not set, 1 = true, 2 = false
        byte cachedResultByte = in.readByte();
        // Decodes the three-state byte: for example, 2 gives FALSE, and any nonzero value other
        // than 1 also gives FALSE.
        cachedResult = cachedResultByte != 0 ? (cachedResultByte == 1 ? Boolean.TRUE : Boolean.FALSE) : null;
        authToken = in.createByteArray();
        connected = in.readByte() != 0;
        bonded = in.readByte() != 0;
        verified = in.readByte() != 0;
        timestamp = in.readLong();
        ready = in.readByte() != 0;
        enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written by constant name, so the reader's valueOf needs the same constant to
        // exist.
        dest.writeString(deviceType.name());
        dest.writeParcelable(handshakeOptions, flags);
        dest.writeParcelable(scannedDevice, flags);
        dest.writeParcelable(deviceInfo, flags);
        dest.writeByteArray(localKey);
        dest.writeByteArray(remoteKey);
        dest.writeByteArray(sessionKey);
        dest.writeByte((byte) (paired ? 1 : 0));
        // Writes null as 0, true as 1 and false as 2, the reverse of the decoding in the Parcel
        // constructor.
        dest.writeByte((byte) (cachedResult == null ? 0 : cachedResult ? 1 : 2));
        dest.writeByteArray(authToken);
        dest.writeByte((byte) (connected ? 1 : 0));
        dest.writeByte((byte) (bonded ? 1 : 0));
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeLong(timestamp);
        // ready and enabled come last, so any new trailing field must also be read after them.
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel. It hands off to the protected
     * Parcel constructor.
     */
    public static final Creator<PairingState> CREATOR = new Creator<PairingState>() {
        @Override
        public PairingState createFromParcel(Parcel in) {
            return new PairingState(in);
        }

        @Override
        public PairingState[] newArray(int size) {
            return new PairingState[size];
        }
    };
}
