package com.garmin.android.lib.connectdevicesync;

/**
 * Holder of the sync library's reason types.
 */
public final class g {
    private g() {
    }

    /**
     * Why the companion app refused to sync a device.
     */
    public enum j {
        DENIED_APP_WILL_HANDLE_SYNC,
        DENIED_NO_INTERNET_CONNECTIVITY,
        DENIED_SYNC_CURRENTLY_IN_PROGRESS,
        DENIED_UNKNOWN_DEVICE
    }
}
