/*
 * Lists the four screen orientations a setting can take, plus INVALID.
 */
package com.garmin.health;

/**
 * Screen orientation setting.
 */
public enum ScreenOrientation {
    LANDSCAPE_FLIPPED, PORTRAIT_FLIPPED, LANDSCAPE, PORTRAIT, INVALID
}
