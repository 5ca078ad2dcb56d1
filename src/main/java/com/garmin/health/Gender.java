package com.garmin.health;

/**
 * The user's gender setting.
 */
public enum Gender {
    MALE, FEMALE, INVALID
}
