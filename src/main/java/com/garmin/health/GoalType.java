package com.garmin.health;

/**
 * Kinds of daily goal.
 */
public enum GoalType {
    STEPS, ASCENT, ACTIVE_MINUTES, INVALID
}
