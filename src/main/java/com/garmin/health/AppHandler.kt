package com.garmin.health

import com.garmin.android.gncs.NotificationInfo

/**
 * A step the notification service runs every phone notification through. All handlers' filters run
 * first, then all handlers' shouldSend, each given the decision so far.
 */
abstract class AppHandler {
    /**
     * May change the notification; true marks it as one to send whatever the settings say.
     */
    open fun filter(ni: NotificationInfo, shouldSend: Boolean): Boolean = false

    /**
     * Whether the notification goes to the watch.
     */
    open fun shouldSend(ni: NotificationInfo, shouldSend: Boolean): Boolean = shouldSend
}
