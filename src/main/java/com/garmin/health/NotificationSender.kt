package com.garmin.health

import com.garmin.android.gncs.GncsNotificationListener
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory

/**
 * The profile that delivers phone notifications: while any device is connected, one thread polls
 * GncsNotificationListener.queue and sends each notification to every connected device as a
 * NOTIFICATION message (state, event flags, category, category count as bytes, then the id as a
 * 32-bit value, little-endian). The thread stops when the last device goes.
 */
class NotificationSender : DeviceSessionHandler {
    private var messenger: GfdiMessenger? = null

    override fun attach(deviceInfo: DeviceInfo, messenger: GfdiMessenger) {
        synchronized(messengers) {
            this.messenger = messenger
            messengers.add(messenger)
            if (sender == null) sender = thread(name = "Notification sender", isDaemon = true) { sendQueued() }
        }
    }

    override fun detach(connectionId: String) {
        synchronized(messengers) {
            messengers.remove(messenger)
            if (messengers.isEmpty()) {
                sender?.interrupt()
                sender = null
            }
        }
    }

    override fun supportedMessageTypes(): Set<Int> = emptySet()

    private companion object {
        private val LOG = LoggerFactory.getLogger("GFDI#NotificationSender")
        private val messengers = CopyOnWriteArraySet<GfdiMessenger>()
        private var sender: Thread? = null

        private fun sendQueued() {
            try {
                while (true) {
                    val notification = GncsNotificationListener.queue.poll(1, TimeUnit.SECONDS) ?: continue
                    val payload = ByteArrayOutputStream().apply {
                        writeUInt8(notification.state.ordinal)
                        writeUInt8(notification.eventFlags)
                        writeUInt8(notification.categoryId)
                        writeUInt8(notification.categoryCount)
                        writeUInt32(notification.notificationId)
                    }.toByteArray()
                    messengers.forEach {
                        try {
                            runBlocking { it.sendMessage(MessageTypes2.MessageType.NOTIFICATION.id, payload) }
                        } catch (e: GfdiException) {
                            LOG.warn("Notification {} not sent", notification.notificationId, e)
                        }
                    }
                }
            } catch (e: InterruptedException) {
                // the last device went away
            }
        }
    }
}
