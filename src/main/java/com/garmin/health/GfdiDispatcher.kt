/*
 * Carries requests and responses over one device connection. sendMessage files a Transaction in
 * pending under a 7-bit sequence number, writes the request and suspends. The reader thread's
 * dispatch then completes that Transaction through onResponse or passes device requests to
 * handlers, whose replies go out through sendResponse on scope. shutdown runs once, whether the
 * reader ends or a caller invokes it: it fails every pending Transaction, cancels scope and calls
 * the close listeners. Register handlers and listeners before start, because a request read before
 * its handler exists is answered UNSUPPORTED.
 */
package com.garmin.health

import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Runs one GFDI connection: a reader thread hands each incoming message to the status listener,
 * then either completes the waiting request (responses) or passes it to the handlers registered
 * for its type; requests nobody handles are answered UNSUPPORTED.
 */
class GfdiDispatcher(
    private val messageReader: MessageReader,
    private val messageWriter: MessageWriter,
    val connectionId: String,
    private val config: GfdiConfig,
    private val clock: Clock = Clock.SYSTEM,
) : GfdiMessenger {

    private val logger: Logger = LoggerFactory.getLogger(loggerName("GFDI#", "GfdiDispatcher", this, connectionId))
    /**
     * SupervisorJob keeps one failed response send from cancelling the others, and the IO
     * dispatcher takes the blocking writes off the reader thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The copy-on-write lists let dispatch iterate while other threads register or unregister
     * handlers.
     */
    private val handlers = ConcurrentHashMap<Int, CopyOnWriteArrayList<MessageHandler>>()
    private val pending = ConcurrentHashMap<Int, Transaction>()
    /**
     * The counter may overflow; sendMessage masks it to 0..127, so sequence numbers repeat every
     * 128 requests.
     */
    private val nextSequence = AtomicInteger()
    private val closeListeners = CopyOnWriteArrayList<(Throwable?) -> Unit>()
    private val closed = AtomicBoolean()
    /**
     * Only read and written inside the synchronized setEncryption.
     */
    private var encryptor: AesEncryptor? = null

    @Volatile
    private var statusListener: ((Int) -> Unit)? = null

    @Volatile
    private var readerThread: Thread? = null

    override val maxPayloadSize: Int
        get() = config.maxPayloadSize

    /**
     * One waiting request; result times out after config.responseTimeoutMillis, measured on clock.
     */
    private inner class Transaction(val messageType: Int) {
        val result = TimeoutDeferred<ByteArray>(config.responseTimeoutMillis, clock)

        fun onResponse(status: ResponseStatus, payload: ByteArray) {
            if (status == ResponseStatus.ACK) {
                result.complete(payload)
            } else {
                onError(TransactionError("${MessageTypes2.MessageType.nameOf(messageType)} answered $status"))
            }
        }

        fun onError(error: TransactionError) {
            result.completeExceptionally(error)
        }
    }

    fun setStatusListener(statusListener: ((Int) -> Unit)?) {
        this.statusListener = statusListener
    }

    /** Called once when the connection ends, with the cause if it failed. */
    fun addCloseListener(listener: (Throwable?) -> Unit) {
        closeListeners.add(listener)
    }

    fun start() {
        readerThread = thread(name = "GFDI reader $connectionId", isDaemon = true) { readLoop() }
    }

    /**
     * Turns encryption on for both directions; the same keys again change nothing.
     */
    @Synchronized
    fun setEncryption(key: ByteArray, iv: ByteArray, mac: ByteArray) {
        // Returning early on the same keys leaves the reader and writer with the encryptor they
        // already share.
        if (encryptor?.usesKeys(key, iv, mac) == true) return
        val aes = AesEncryptor(key, iv, mac, sendDirection = 0)
        encryptor = aes
        messageReader.setDecryptor(aes)
        messageWriter.setEncryptor(aes)
    }

    override fun registerHandler(messageType: Int, handler: MessageHandler) {
        handlers.getOrPut(messageType) { CopyOnWriteArrayList() }.add(handler)
    }

    override fun unregisterHandler(messageType: Int, handler: MessageHandler) {
        handlers[messageType]?.remove(handler)
    }

    override suspend fun sendMessage(messageType: Int, payload: ByteArray): ByteArray {
        // For example, the 130th call gets 129, and 129 and 0x7F gives 1.
        val sequence = nextSequence.getAndIncrement() and 0x7F
        val transaction = Transaction(messageType)
        // The transaction is registered before the closed check. A racing shutdown therefore
        // either finds and fails it, or has already set closed so the check throws.
        pending[sequence] = transaction
        try {
            if (closed.get()) throw TransactionError("Connection $connectionId is closed")
            messageWriter.sendRequest(TransactionId(sequence), messageType, payload)
            // A TransactionError from a refused or unknown status passes through unchanged, since
            // it is not an IOException.
            return transaction.result.awaitResult()
        } catch (e: TimeoutException) {
            throw TransactionError("No response to ${MessageTypes2.MessageType.nameOf(messageType)}", e)
        } catch (e: IOException) {
            throw TransactionError("Sending ${MessageTypes2.MessageType.nameOf(messageType)} failed", e)
        } finally {
            // The two-argument remove leaves the entry alone when a newer request has reused this
            // sequence number.
            pending.remove(sequence, transaction)
        }
    }

    override fun sendResponse(message: Message, status: ResponseStatus, payload: ByteArray) {
        // After shutdown cancels scope, launched responses never run.
        scope.launch {
            try {
                messageWriter.sendResponse(message.transactionId, message.messageType, status, payload)
            } catch (e: IOException) {
                logger.warn("Response to {} not sent", MessageTypes2.MessageType.nameOf(message.messageType), e)
            }
        }
    }

    /**
     * Stops reading, closes the writer and fails the waiting requests. Idempotent.
     */
    @JvmOverloads
    fun shutdown(cause: Throwable? = null) {
        // compareAndSet makes shutdown run only once when readLoop's finally and an outside call
        // race.
        if (!closed.compareAndSet(false, true)) return
        // When readLoop's finally calls shutdown, the reader does not interrupt itself.
        readerThread?.takeIf { it != Thread.currentThread() }?.interrupt()
        messageWriter.close()
        pending.values.forEach { it.onError(TransactionError("Connection $connectionId closed", cause)) }
        scope.cancel()
        // Listeners run on the thread that called shutdown; a listener added afterwards is never
        // called.
        closeListeners.forEach { it(cause) }
    }

    private fun readLoop() {
        var cause: Throwable? = null
        try {
            while (!closed.get()) {
                // End of stream leaves the loop and shuts down with a null cause.
                val message = messageReader.read() ?: break
                dispatch(message)
            }
        } catch (e: InterruptedIOException) {
            logger.debug("Reader stopped")
        } catch (e: IOException) {
            logger.warn("Reading failed", e)
            cause = e
        } finally {
            // However the loop ends, even through an exception not caught here, the connection is
            // shut down.
            shutdown(cause)
        }
    }

    private fun dispatch(message: Message) {
        // any message from the device shows it is alive, so waiting requests get more time
        pending.values.forEach { it.result.touch() }
        // The listener sees every message, responses included, before routing.
        statusListener?.invoke(message.messageType)
        if (message.messageType == MessageTypes2.MessageType.RESPONSE.id) {
            onResponse(message)
            return
        }
        val registered = handlers[message.messageType]
        if (registered.isNullOrEmpty()) {
            sendResponse(message, ResponseStatus.UNSUPPORTED, ByteArray(0))
            return
        }
        // A failing handler is logged and does not stop the handlers after it.
        registered.forEach {
            try {
                it.handle(message)
            } catch (e: Exception) {
                logger.error("Handler failed on {}", MessageTypes2.MessageType.nameOf(message.messageType), e)
            }
        }
    }

    private fun onResponse(message: Message) {
        val payload = message.payload
        // A response payload holds the request type (u16), a status byte, then the data.
        if (payload.size < 3) {
            logger.warn("Dropping short response")
            return
        }
        val requestType = payload.readUInt16(0)
        // Responses without a sequence number fall back to any pending transaction of the same
        // request type.
        val transaction = message.transactionId.sequenceNumber()?.let { pending[it] }
            ?: pending.values.firstOrNull { it.messageType == requestType }
        // Checking the type keeps a response to a reused sequence number from completing a
        // different request.
        if (transaction == null || transaction.messageType != requestType) {
            logger.warn("Dropping response to {} nobody waits for", MessageTypes2.MessageType.nameOf(requestType))
            return
        }
        val status = ResponseStatus.fromCode(payload.readUInt8(2))
        // An unknown status fails the request at once instead of leaving it to time out.
        if (status == null) {
            transaction.onError(TransactionError("Unknown response status ${payload.readUInt8(2)}"))
        } else {
            transaction.onResponse(status, payload.copyOfRange(3, payload.size))
        }
    }
}
