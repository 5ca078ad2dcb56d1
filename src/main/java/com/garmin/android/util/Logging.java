/*
 * Sends the notification service's messages at debug level to an SLF4J logger named "GNCS".
 */
package com.garmin.android.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The notification service's log.
 */
public final class Logging {
    private static final Logger LOG = LoggerFactory.getLogger("GNCS");

    private Logging() {
    }

    public static void log(String message) {
        LOG.debug(message);
    }
}
