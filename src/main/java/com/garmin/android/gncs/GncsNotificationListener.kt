package com.garmin.android.gncs

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.garmin.android.gncs.settings.PackageSettings
import com.garmin.health.AppHandler
import com.garmin.health.MissedCallNotificationFilter
import com.garmin.health.Notification
import com.garmin.health.NotificationQueue
import com.garmin.health.Notifications.NotificationState
import com.garmin.health.SendUnlessDisabledAppHandler

/**
 * The phone-notification forwarding: while an app is bound, each notification posted on the phone
 * runs through the app handlers, and each one they let through waits in [queue] for the watch, as
 * do their removals.
 */
class GncsNotificationListener : NotificationListenerService() {
    private val handlers: List<AppHandler> = listOf(MissedCallNotificationFilter(), SendUnlessDisabledAppHandler())

    /** Forwarded notifications still on the phone, by key: their id and category id. */
    private val active = HashMap<String, Pair<Long, Int>>()

    override fun onListenerConnected() {
        PackageSettings.getInstance().setServiceRunning(true)
    }

    override fun onListenerDisconnected() {
        PackageSettings.getInstance().setServiceRunning(false)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        if (!PackageSettings.getInstance().isBound) {
            return
        }
        val ni = NotificationInfo(sbn.packageName, sbn.isOngoing, sbn.notification.category, sbn.notification.extras)
        var send = false
        handlers.forEach { if (it.filter(ni, send)) send = true }
        handlers.forEach { send = it.shouldSend(ni, send) }
        if (!send) {
            return
        }
        synchronized(active) {
            val known = active[sbn.key]
            val id = known?.first ?: nextId++
            active[sbn.key] = Pair(id, ni.category.id)
            val state = if (known == null) NotificationState.NOTIFICATION_ADDED else NotificationState.NOTIFICATION_MODIFIED
            queue.enqueue(Notification(state, 0, ni.category.id, count(ni.category.id), id, ni.extras))
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        synchronized(active) {
            val (id, categoryId) = active.remove(sbn.key) ?: return
            queue.enqueue(Notification(NotificationState.NOTIFICATION_REMOVED, 0, categoryId, count(categoryId), id, null))
        }
    }

    private fun count(categoryId: Int) = active.values.count { it.second == categoryId }

    companion object {
        /** What goes to the watch, in order; NotificationSender polls it. */
        @JvmField
        val queue = NotificationQueue()
        private var nextId = 0L
    }
}
