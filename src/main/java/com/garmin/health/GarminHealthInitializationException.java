package com.garmin.health;

/**
 * The library could not be set up.
 */
public class GarminHealthInitializationException extends Exception {
    public GarminHealthInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
