/*
 * A checked exception that carries only a message, with no cause.
 */
package com.garmin.health;

public class MultiLinkException extends Exception {
    public MultiLinkException(String message) {
        super(message);
    }
}
