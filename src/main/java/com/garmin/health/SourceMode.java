package com.garmin.health;

/**
 * Whether a setting comes from automatic detection or the user.
 */
public enum SourceMode {
    AUTO, USER, INVALID
}
