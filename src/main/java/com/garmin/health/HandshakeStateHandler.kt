/*
 * Registers for the device information request as soon as it is built, replies with the host's
 * protocol version, version and provider name, and completes a deferred with the device info
 * parsed from that request. Three paths share the deferred: a successful reply completes it, the
 * disconnect listener fails it, and disconnect cancels it. Whichever runs first decides the
 * outcome, because a CompletableDeferred ignores every later completion.
 */
package com.garmin.health

import java.io.ByteArrayOutputStream
import java.nio.BufferUnderflowException
import kotlinx.coroutines.CompletableDeferred

/**
 * Answers the device information message with the host's own and completes the handshake with
 * what the device sent. The handshake fails when the connection ends first.
 */
class HandshakeStateHandler(
    private val connectionId: String,
    private val dispatcher: GfdiDispatcher,
    connectionState: ConnectionStateHandler,
    private val hostInfo: DeviceInfoProvider,
) : GfdiMessageHandler {

    private val handshake = CompletableDeferred<ConnectedDeviceInfo>()
    private val handler = MessageHandler { onDeviceInformation(it) }

    init {
        dispatcher.registerHandler(MessageTypes2.MessageType.DEVICE_INFORMATION.id, handler)
        // A GfdiException cause is passed on unchanged; any other cause is wrapped, so awaiters
        // always see a GfdiException.
        connectionState.addDisconnectListener { cause ->
            handshake.completeExceptionally(cause as? GfdiException ?: GfdiException("Connection closed", cause))
        }
    }

    fun awaitHandshake(): CompletableDeferred<ConnectedDeviceInfo> = handshake

    private fun onDeviceInformation(message: Message) {
        val info = try {
            ConnectedDeviceInfo.parse(connectionId, message.payload)
        } catch (e: BufferUnderflowException) {
            dispatcher.sendResponse(message, ResponseStatus.NACK, ByteArray(0))
            return
        }
        val reply = ByteArrayOutputStream().apply {
            writeUInt16(PROTOCOL_VERSION)
            writeUInt16(hostInfo.version)
            writeUtf8String(hostInfo.providerName)
        }
        dispatcher.sendResponse(message, ResponseStatus.ACK, reply.toByteArray())
        // Completing after the ACK is sent means awaiters resume only once the reply has been
        // handed to the dispatcher.
        handshake.complete(info)
    }

    override fun disconnect(connectionId: String) {
        // Unregistering stops any later device information request from reaching a handler whose
        // handshake has ended.
        dispatcher.unregisterHandler(MessageTypes2.MessageType.DEVICE_INFORMATION.id, handler)
        handshake.cancel()
    }

    companion object {
        const val PROTOCOL_VERSION = 1
    }
}
