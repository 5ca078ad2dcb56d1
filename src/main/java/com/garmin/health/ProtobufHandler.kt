package com.garmin.health

import com.garmin.proto.generated.GDISmartProto
import com.google.common.util.concurrent.ListenableFuture
import com.google.protobuf.ExtensionRegistryLite
import com.google.protobuf.InvalidProtocolBufferException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.guava.future
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The protobuf messenger of one device: requests in Smart envelopes, one per GFDI protobuf
 * message.
 */
interface DeviceMessenger {
    /** Sends the request and completes with the Smart the device answers. */
    fun sendRequest(request: GDISmartProto.Smart): ListenableFuture<GDISmartProto.Smart>

    fun addRequestListener(listener: ProtobufRequestListener)

    fun removeRequestListener(listener: ProtobufRequestListener)
}

fun interface ProtobufRequestListener {
    /** Returns the reply to a request the device sent, or null when this listener does not answer it. */
    fun onRequest(request: GDISmartProto.Smart): GDISmartProto.Smart?
}

/**
 * Carries Smart envelopes over GFDI: a request's payload is the serialized Smart and the response
 * data is the serialized reply. Smart bytes are parsed with the Smart extensions registered.
 */
class ProtobufHandler(
    connectionId: String,
    private val messenger: GfdiMessenger,
    private val extensionRegistry: ExtensionRegistryLite,
) : DeviceMessenger {

    private val logger: Logger = LoggerFactory.getLogger(loggerName("GFDI#", "ProtobufHandler", this, connectionId))
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val listeners = CopyOnWriteArrayList<ProtobufRequestListener>()
    private val handler = MessageHandler { onRequest(it) }

    init {
        SmartEnvelopeMapper.registerExtensions(extensionRegistry)
        messenger.registerHandler(MessageTypes2.MessageType.PROTOBUF_REQUEST.id, handler)
    }

    override fun sendRequest(request: GDISmartProto.Smart): ListenableFuture<GDISmartProto.Smart> =
        scope.future {
            val reply = messenger.sendMessage(MessageTypes2.MessageType.PROTOBUF_REQUEST.id, request.toByteArray())
            GDISmartProto.Smart.parseFrom(reply, extensionRegistry)
        }

    override fun addRequestListener(listener: ProtobufRequestListener) {
        listeners.add(listener)
    }

    override fun removeRequestListener(listener: ProtobufRequestListener) {
        listeners.remove(listener)
    }

    private fun onRequest(message: Message) {
        val request = try {
            GDISmartProto.Smart.parseFrom(message.payload, extensionRegistry)
        } catch (e: InvalidProtocolBufferException) {
            logger.warn("Refusing a request that is no Smart envelope", e)
            messenger.sendResponse(message, ResponseStatus.NACK, ByteArray(0))
            return
        }
        val reply = listeners.firstNotNullOfOrNull { it.onRequest(request) }
        messenger.sendResponse(message, ResponseStatus.ACK, reply?.toByteArray() ?: ByteArray(0))
    }

    /**
     * Stops taking requests from the device and cancels the ones still waiting.
     */
    fun reset() {
        messenger.unregisterHandler(MessageTypes2.MessageType.PROTOBUF_REQUEST.id, handler)
        listeners.clear()
        scope.cancel()
    }
}
