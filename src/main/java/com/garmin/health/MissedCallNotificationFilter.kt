package com.garmin.health

import com.garmin.android.gncs.NotificationInfo

/**
 * Marks notifications from the missed call notifier that are not ongoing as missed calls.
 */
internal class MissedCallNotificationFilter : AppHandler() {
    override fun filter(ni: NotificationInfo, shouldSend: Boolean): Boolean {
        return when {
            // Ongoing notifications and any other package return false and keep their category,
            // whatever shouldSend is.
            !ni.isOngoing && ni.packageName == "MissedCallNotifier" -> {
                ni.category = NotificationInfo.Category.MISSED_CALL
                true
            }
            else -> false
        }
    }
}
