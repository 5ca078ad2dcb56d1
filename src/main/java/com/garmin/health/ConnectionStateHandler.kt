package com.garmin.health

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The session of one connection: connected from creation until the dispatcher closes. Session-aware
 * handlers and the handshake watch it to learn when the connection ends.
 */
class ConnectionStateHandler(dispatcher: GfdiDispatcher) : GfdiMessageHandler {
    private val listeners = CopyOnWriteArrayList<(Throwable?) -> Unit>()

    val connectionId: String = dispatcher.connectionId

    @Volatile
    var isConnected = true
        private set

    init {
        dispatcher.addCloseListener { cause ->
            isConnected = false
            listeners.forEach { it(cause) }
        }
    }

    /** The listener gets the cause, if any, once the connection ends. */
    fun addDisconnectListener(listener: (Throwable?) -> Unit) {
        listeners.add(listener)
    }

    override fun disconnect(connectionId: String) {
        listeners.clear()
    }
}
