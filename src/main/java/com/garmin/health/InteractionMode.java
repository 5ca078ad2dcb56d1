package com.garmin.health;

/**
 * How the watch reacts to the wearer, such as gestures.
 */
public enum InteractionMode {
    OFF, ON, DURING_ACTIVITY, AUTO_INTERACTION_ONLY, AUTO_INTERACTION_GESTURE, INVALID
}
