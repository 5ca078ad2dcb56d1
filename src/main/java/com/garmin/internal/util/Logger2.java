/*
 * Wraps an slf4j logger so callers pass String.format patterns and mixed arguments in one varargs
 * call. Each level method picks the cause with causeOf and builds the text with format, which
 * drops that same first Throwable from the values. verbose, debug and info skip both steps when
 * their level is off, while warn and error always build the message first.
 */
package com.garmin.internal.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * slf4j logger taking String.format messages. The first Throwable among the arguments is logged as
 * the cause; the other arguments fill the format, or are appended when the message has none.
 */
public final class Logger2 {

    private final Logger logger;

    private Logger2(Class<?> cls) {
        this.logger = LoggerFactory.getLogger(cls);
    }

    public static Logger2 getLogger(Class<?> cls) {
        return new Logger2(cls);
    }

    public static Logger2 forClass(Class<?> cls) {
        return new Logger2(cls);
    }

    public void verbose(String message, Object... args) {
        if (logger.isTraceEnabled()) {
            Throwable cause = causeOf(args);
            logger.trace(format(message, args), cause);
        }
    }

    public void debug(String message, Object... args) {
        if (logger.isDebugEnabled()) {
            Throwable cause = causeOf(args);
            logger.debug(format(message, args), cause);
        }
    }

    public void log(String message, Object... args) {
        info(message, args);
    }

    public void info(String message, Object... args) {
        if (logger.isInfoEnabled()) {
            Throwable cause = causeOf(args);
            logger.info(format(message, args), cause);
        }
    }

    public void warn(String message, Object... args) {
        Throwable cause = causeOf(args);
        logger.warn(format(message, args), cause);
    }

    public void error(String message, Object... args) {
        Throwable cause = causeOf(args);
        logger.error(format(message, args), cause);
    }

    private static Throwable causeOf(Object[] args) {
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                return (Throwable) arg;
            }
        }
        return null;
    }

    static String format(String message, Object[] args) {
        List<Object> values = new ArrayList<>();
        boolean causeSkipped = false;
        for (Object arg : args) {
            // Only the first Throwable is dropped; a second one stays among the values and is
            // formatted or appended like any other argument.
            if (!causeSkipped && arg instanceof Throwable) {
                causeSkipped = true;
            } else {
                values.add(arg);
            }
        }
        if (values.isEmpty()) {
            // With nothing left to fill, the message is returned untouched even if it holds %
            // signs, so "100%" is logged as written.
            return message;
        }
        if (message != null && message.contains("%")) {
            try {
                // For example format("Sent %d of %d", [3, 10]) gives "Sent 3 of 10"; a pattern
                // like "50%" throws IllegalFormatException and drops to appending, giving "50%: x"
                // for a value x.
                return String.format(message, values.toArray());
            } catch (IllegalFormatException ignored) {
                // falls through to appending the values
            }
        }
        StringBuilder builder = new StringBuilder(String.valueOf(message));
        for (Object value : values) {
            // Values are joined with ": ", as in "Done: 5" for message "Done"; only an empty
            // message leaves out the first separator, and a null message starts the text with
            // "null".
            builder.append(builder.length() == 0 ? "" : ": ").append(value);
        }
        return builder.toString();
    }
}
