package com.garmin.health

/**
 * Values of the notifications sent to the watch.
 */
object Notifications {
    enum class NotificationState {
        NOTIFICATION_ADDED,
        NOTIFICATION_MODIFIED,
        NOTIFICATION_REMOVED,
    }
}
