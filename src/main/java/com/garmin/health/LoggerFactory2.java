/*
 * Casts SLF4J's loggers to logback's Logger, which holds only while SLF4J is bound to logback.
 */
package com.garmin.health;

import ch.qos.logback.classic.Logger;

import org.slf4j.LoggerFactory;

/**
 * Gives logback's loggers, which LogManager configures.
 */
public final class LoggerFactory2 {
    private LoggerFactory2() {
    }

    public static Logger getLogger(String name) {
        return (Logger) LoggerFactory.getLogger(name);
    }
}
