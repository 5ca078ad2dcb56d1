package com.garmin.health;

/**
 * How often a setting's prompt appears.
 */
public enum Frequency {
    FREQUENT, NEVER, ONCE_A_DAY, OCCASIONALLY, REMOTE, INVALID
}
