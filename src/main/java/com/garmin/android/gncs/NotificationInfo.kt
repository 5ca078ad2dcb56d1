package com.garmin.android.gncs

import android.os.Bundle

/**
 * A phone notification as the notification service hands it to the app handlers.
 *
 * @param type Android's category of the notification (`Notification.CATEGORY_*`), or null
 */
class NotificationInfo(
    val packageName: String,
    val isOngoing: Boolean,
    val type: String?,
    val extras: Bundle?,
) {
    /** The category the watch shows it under; handlers may change it. */
    var category: Category = Category.of(type)

    enum class Category(val id: Int) {
        OTHER(0),
        INCOMING_CALL(1),
        MISSED_CALL(2),
        SOCIAL(4),
        SCHEDULE(5),
        EMAIL(6);

        companion object {
            fun of(type: String?): Category = when (type) {
                android.app.Notification.CATEGORY_CALL -> INCOMING_CALL
                android.app.Notification.CATEGORY_MISSED_CALL -> MISSED_CALL
                android.app.Notification.CATEGORY_MESSAGE -> SOCIAL
                android.app.Notification.CATEGORY_EVENT -> SCHEDULE
                android.app.Notification.CATEGORY_EMAIL -> EMAIL
                else -> OTHER
            }
        }
    }
}
