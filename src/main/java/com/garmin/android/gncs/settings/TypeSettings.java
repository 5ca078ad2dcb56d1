/*
 * Holds the notification type strings the user has restricted in one process-wide set.
 * setRestricted adds or removes a type, and isRestricted checks for it.
 */
package com.garmin.android.gncs.settings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Notification types (Android notification categories) the user keeps from the watch.
 */
public final class TypeSettings {
    private static final TypeSettings INSTANCE = new TypeSettings();

    private final Set<String> restricted = new CopyOnWriteArraySet<>();

    private TypeSettings() {
    }

    public static TypeSettings getInstance() {
        return INSTANCE;
    }

    public void setRestricted(String type, boolean restrict) {
        if (restrict) {
            restricted.add(type);
        } else {
            restricted.remove(type);
        }
    }

    public boolean isRestricted(String type) {
        // A null type is never restricted, so callers need not check for null first.
        return type != null && restricted.contains(type);
    }
}
