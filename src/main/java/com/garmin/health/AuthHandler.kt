package com.garmin.health

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Authenticates the device on the message it starts authentication with (5111). The result holds
 * the session keys, or nulls when the link stays unencrypted.
 */
interface AuthHandler : GfdiMessageHandler {
    fun getAuthResult(): Deferred<AuthResult>

    /** Forgets a finished authentication so the device can run a new one. */
    fun reset()

    class AuthResult(val key: ByteArray?, val iv: ByteArray?, val mac: ByteArray?)
}

/**
 * For a bonded device: there is nothing to authenticate, and a device that starts authentication
 * anyway ends the connection with GarminAuthStartedException.
 */
class NoAuthHandler(private val dispatcher: GfdiDispatcher) : AuthHandler {
    private val result = CompletableDeferred(AuthHandler.AuthResult(null, null, null))
    private val handler = MessageHandler { dispatcher.shutdown(GarminAuthStartedException()) }

    init {
        dispatcher.registerHandler(MessageTypes2.MessageType.AUTH_NEGOTIATION.id, handler)
    }

    override fun getAuthResult(): Deferred<AuthHandler.AuthResult> = result

    override fun reset() {
        // nothing was negotiated, so there is nothing to forget
    }

    override fun disconnect(connectionId: String) {
        dispatcher.unregisterHandler(MessageTypes2.MessageType.AUTH_NEGOTIATION.id, handler)
    }
}
