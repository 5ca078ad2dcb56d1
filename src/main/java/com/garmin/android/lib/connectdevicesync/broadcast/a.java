package com.garmin.android.lib.connectdevicesync.broadcast;

/**
 * The sync broadcasts the companion app sends about a device's sync. Their actions are the ones
 * this build's companion stand-in sends.
 */
public enum a {
    SYNC_ACTIVE,
    OVERALL_PROGRESS,
    SYNC_DENIED;

    public final String action = a.class.getName() + "." + name();
}
