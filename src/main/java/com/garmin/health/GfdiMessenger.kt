package com.garmin.health

/**
 * Sends requests to one connected device and lets handlers observe and answer the messages it
 * sends.
 */
interface GfdiMessenger {
    val maxPayloadSize: Int

    /**
     * Sends a request and suspends until its response arrives; returns the response data. A status
     * other than ACK, a timeout or a closed connection throws TransactionError.
     */
    suspend fun sendMessage(messageType: Int, payload: ByteArray): ByteArray

    /** Requests of messageType from the device go to handler, which answers with sendResponse. */
    fun registerHandler(messageType: Int, handler: MessageHandler)

    fun unregisterHandler(messageType: Int, handler: MessageHandler)

    fun sendResponse(message: Message, status: ResponseStatus, payload: ByteArray)
}

/**
 * A handler that lives as long as one connection.
 */
interface GfdiMessageHandler {
    fun disconnect(connectionId: String)
}

interface SessionAware {
    fun attachSession(session: ConnectionStateHandler)
}

/**
 * Receives the key the authentication produced.
 */
interface RawBytesReceiver {
    fun onRawBytes(bytes: ByteArray)
}

interface ProtobufAware {
    fun attachProtobuf(handler: ProtobufHandler, extensionRegistry: com.google.protobuf.ExtensionRegistryLite)
}
