package com.garmin.android.gncs.settings;

import com.garmin.android.gncs.GncsBindRequest;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The notification service's package settings: which apps it forwards for (bound), and which
 * packages' notifications the user keeps from the watch (disabled).
 */
public final class PackageSettings {
    private static final PackageSettings INSTANCE = new PackageSettings();

    private final Set<String> boundPackages = new CopyOnWriteArraySet<>();
    private final Set<String> disabledPackages = new CopyOnWriteArraySet<>();
    private volatile boolean serviceRunning;

    private PackageSettings() {
    }

    public static PackageSettings getInstance() {
        return INSTANCE;
    }

    /** Set by the notification service while it is connected to the phone's notifications. */
    public void setServiceRunning(boolean running) {
        serviceRunning = running;
    }

    /**
     * @throws IllegalStateException while the notification service is not running
     */
    public void bind(GncsBindRequest request) {
        if (!serviceRunning) {
            throw new IllegalStateException("Notification service not running");
        }
        if (request.bind) {
            boundPackages.add(request.packageName);
        } else {
            boundPackages.remove(request.packageName);
        }
    }

    /** Whether some app has bound, so notifications are forwarded. */
    public boolean isBound() {
        return !boundPackages.isEmpty();
    }

    public void setEnabled(String packageName, boolean enabled) {
        if (enabled) {
            disabledPackages.remove(packageName);
        } else {
            disabledPackages.add(packageName);
        }
    }

    public boolean isEnabled(String packageName) {
        return !disabledPackages.contains(packageName);
    }
}
