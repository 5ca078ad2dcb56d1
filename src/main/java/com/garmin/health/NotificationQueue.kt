/*
 * Buffers notifications for a consumer thread and keeps at most one pending entry per notification
 * id. The blocking queue holds the ids in arrival order, and the map holds the latest notification
 * for each id. enqueue and the map removal in poll share the instance lock, while poll waits on
 * the queue outside that lock.
 */
package com.garmin.health

import java.util.HashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Wrapper for a LinkedBlockingQueue that can merge incoming Notifications
 */
class NotificationQueue {
    private val pendingIds = LinkedBlockingQueue<Long>()
    private val notificationsById = HashMap<Long, Notification>()

    fun enqueue(source: Notification) {
        synchronized(this) {
            // Scans the pending ids one by one. A repeated id keeps its original place in the
            // queue, and only its stored notification is replaced.
            val foundId = pendingIds.firstOrNull { it == source.notificationId }
            val foundNotification = foundId?.let { notificationsById[it] }

            // If no existing entries of the source ID are found, simply enqueue it
            if (foundNotification == null) {
                pendingIds.add(source.notificationId)
                notificationsById[source.notificationId] = source
                return
            }

            when {
                // a pending added notification that gets modified is still sent as added
                foundNotification.state == Notifications.NotificationState.NOTIFICATION_ADDED &&
                source.state == Notifications.NotificationState.NOTIFICATION_MODIFIED -> {
                    // Keeps the ADDED state but takes every other field from the newer
                    // notification. For example, ADDED then MODIFIED for id 7 leaves one ADDED
                    // entry that carries the modified content.
                    val merged = Notification(
                        Notifications.NotificationState.NOTIFICATION_ADDED,
                        source.eventFlags,
                        source.categoryId,
                        source.categoryCount,
                        source.notificationId,
                        source.extras
                    )

                    notificationsById[source.notificationId] = merged
                }
                else -> notificationsById[source.notificationId] = source
            }
        }
    }

    fun poll(timeout: Long, unit: TimeUnit): Notification? {
        return pendingIds.poll(timeout, unit)?.let {
            synchronized(this) { notificationsById.remove(it) }
        }
    }
}
