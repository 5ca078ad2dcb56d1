package com.garmin.device.multilink.reliable;

/**
 * Stands in for the loader of the reliable Multi-Link library, which this build does not have:
 * isLoaded() reports whether its native part could be loaded, so here it answers false and the
 * communicator uses plain packets.
 */
public final class MLRInitializer {
    private static Boolean loaded;

    private MLRInitializer() {
    }

    public static synchronized boolean isLoaded() {
        if (loaded == null) {
            try {
                System.loadLibrary("mlr");
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                loaded = false;
            }
        }
        return loaded;
    }
}
