/*
 * Holds the status byte of a close-handle reply and names its known codes for logging.
 */
package com.garmin.health;

public final class CloseHandleResponse {
    public static final int SUCCESS = 0;
    public static final int UNKNOWN_HANDLE = 1;

    private final int status;

    CloseHandleResponse(int status) {
        this.status = status;
    }

    /** Reads CLOSE_HANDLE_RESPONSE(service u16, handle, status). */
    static CloseHandleResponse parse(byte[] data) throws MultiLinkException {
        // The status sits at index 5, so replies shorter than six bytes throw.
        if (data.length < 6) {
            throw new MultiLinkException("Malformed close handle response");
        }
        return new CloseHandleResponse(data[5] & 0xFF);
    }

    public int getStatus() {
        return status;
    }

    public static String statusToString(int status) {
        switch (status) {
            case SUCCESS: return "SUCCESS";
            case UNKNOWN_HANDLE: return "UNKNOWN_HANDLE";
            // Other codes still print with their number, so 7 gives UNKNOWN(7).
            default: return "UNKNOWN(" + status + ")";
        }
    }
}
