package com.garmin.health

import android.os.Bundle

/**
 * A phone notification's change as it goes to the watch.
 *
 * @param categoryCount how many active notifications the category holds
 * @param notificationId the id the watch knows the notification by
 */
class Notification(
    val state: Notifications.NotificationState,
    val eventFlags: Int,
    val categoryId: Int,
    val categoryCount: Int,
    val notificationId: Long,
    val extras: Bundle?,
)
