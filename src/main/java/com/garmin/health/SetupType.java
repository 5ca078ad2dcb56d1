/*
 * Lists two setup types, SIMPLE_SETUP and STANDARD, with no attached values.
 */
package com.garmin.health;

public enum SetupType {
    SIMPLE_SETUP,
    STANDARD
}
