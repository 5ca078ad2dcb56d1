/*
 * Single-method callback that is handed an Event through onEvent.
 */
package com.garmin.health;

public interface EventListener {
    void onEvent(Event e);
}
