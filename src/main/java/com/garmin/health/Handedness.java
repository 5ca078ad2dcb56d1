package com.garmin.health;

/**
 * The wrist the watch is worn on.
 */
public enum Handedness {
    LEFT, RIGHT
}
