/*
 * Parses and holds the device's answer to a Multi-Link service registration: the status code, the
 * granted handle, whether the link is reliable and the largest packet the handle takes.
 * statusToString names the known status codes.
 */
package com.garmin.health;

/**
 * The device's answer to a registration: status 0 means the service got the handle.
 */
public final class RegisterResponse {
    public static final int SUCCESS = 0;
    public static final int UNKNOWN_SERVICE = 1;
    public static final int ALREADY_REGISTERED = 2;
    public static final int NO_HANDLE_AVAILABLE = 3;

    private final int status;
    private final int handle;
    private final boolean reliable;
    private final int maxPacketSize;

    RegisterResponse(int status, int handle, boolean reliable, int maxPacketSize) {
        this.status = status;
        this.handle = handle;
        this.reliable = reliable;
        this.maxPacketSize = maxPacketSize;
    }

    /** Reads REGISTER_RESPONSE(service u16, status, handle, reliable, max packet u16). */
    static RegisterResponse parse(byte[] data) throws MultiLinkException {
        if (data.length < 9) {
            throw new MultiLinkException("Malformed register response");
        }
        // The status, handle and reliable flag are read as unsigned bytes at offsets 4 to 6 and
        // the packet size as a u16 at offset 7, which is why at least 9 bytes are needed; a status
        // byte 0xFF reads as 255, not -1, and any nonzero reliable byte means true.
        return new RegisterResponse(data[4] & 0xFF, data[5] & 0xFF, data[6] != 0, MultiLinkUtils.readUInt16(data, 7));
    }

    public int getStatus() {
        return status;
    }

    public int getHandle() {
        return handle;
    }

    public boolean isReliable() {
        return reliable;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public static String statusToString(int status) {
        switch (status) {
            case SUCCESS: return "SUCCESS";
            case UNKNOWN_SERVICE: return "UNKNOWN_SERVICE";
            case ALREADY_REGISTERED: return "ALREADY_REGISTERED";
            case NO_HANDLE_AVAILABLE: return "NO_HANDLE_AVAILABLE";
            // An unlisted code keeps its number, e.g. 7 gives "UNKNOWN(7)".
            default: return "UNKNOWN(" + status + ")";
        }
    }
}
