package com.garmin.android.gncs;

/**
 * Asks the notification service to forward phone notifications for an app (bind) or to stop.
 */
public class GncsBindRequest {
    public final String packageName;
    public final boolean bind;

    public GncsBindRequest(String packageName, boolean bind) {
        this.packageName = packageName;
        this.bind = bind;
    }
}
