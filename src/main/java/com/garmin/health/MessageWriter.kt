package com.garmin.health

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Performs low-level write of message payload to transport.
 *
 * @constructor Creates a MessageWriter from an OutputStream.
 */
class MessageWriter(output: OutputStream) {

    private val logger: Logger = LoggerFactory.getLogger(loggerName("GFDI#", "MessageWriter", this, null))
    private val cobsWriter = CobsWriter(output)
    private val sendQueue = SendQueue()
    private val encryptor = AtomicReference<Encryptor>(NoEncryptor())

    companion object {
        const val PRIORITY_HIGH = 0
        const val PRIORITY_LOW = 1
    }

    /**
     * Stops the send queue and closes the writer.
     */
    fun close() {
        sendQueue.stop()

        try {
            cobsWriter.close()
        } catch (e: IOException) {
            logger.debug("Exception closing CobsWriter", e)
        }
    }

    /**
     * Adds an Encryptor for this writer.
     *
     * @param encryptor to encrypt a message to be sent.
     */
    fun setEncryptor(encryptor: Encryptor) {
        this.encryptor.set(encryptor)
    }

    /**
     * Sends a request message.
     *
     * @param transactionId used to identifier a specific message.
     * @param messageType identifying the intended request.
     * @param payload the data block for the request.
     */
    suspend fun sendRequest(
        transactionId: TransactionId,
        messageType: Int,
        payload: ByteArray
    ) {
        val bytes = buildFrame(
            transactionId,
            messageType
        ) { it.write(payload) }

        sendMessage(
            bytes,
            PRIORITY_HIGH,
            "Sending ${MessageTypes2.MessageType.nameOf(messageType)} request with id $transactionId"
        )
    }

    /**
     * Sends a response message.
     *
     * @param transactionId used to identifier a specific message.
     * @param requestType identifying the request for the response.
     * @param status the success/failure of the received request.
     * @param payload the data block in the response.
     */
    suspend fun sendResponse(
        transactionId: TransactionId,
        requestType: Int,
        status: ResponseStatus,
        payload: ByteArray
    ) {
        // responses are sent with message type 5000
        val bytes = buildFrame(
            transactionId,
            MessageTypes2.MessageType.RESPONSE.id
        ) {
            // Response body: 16-bit request type, then status, then payload.
            it.writeUInt16(requestType)
            it.write(status.code())
            it.write(payload)
        }

        sendMessage(
            bytes,
            PRIORITY_LOW,
            "Sending response for ${MessageTypes2.MessageType.nameOf(requestType)} with id $transactionId"
        )
    }

    /**
     * Builds the frame for the given message.
     *
     * @param transactionId uniquely identifies the message transaction.
     * @param messageType system or custom message type.
     * @param payload the message data.
     *
     * @return frame representing the message to be sent.
     */
    private fun buildFrame(
        transactionId: TransactionId,
        messageType: Int,
        payload: (ByteArrayOutputStream) -> Unit
    ): ByteArray {
        val stream = ByteArrayOutputStream()

        stream.writeUInt16(0) // placeholder for length
        val sequenceNumber = transactionId.sequenceNumber()
        if (sequenceNumber != null) {
            // short header: message type as offset from 5000, then the id with the high bit set
            stream.write(messageType.minus(5000))
            // write(Int) keeps only the low 8 bits, so the type offset and the sequence number
            // each take one byte.
            stream.write(0b10000000 or sequenceNumber)
        } else {
            stream.writeUInt16(messageType)
        }
        payload(stream)

        // The 2 extra bytes are the CRC still to come, and the total must fit the 16-bit length
        // field.
        if (stream.size() + 2 > 65535) {
            throw IOException("Response payload is larger than 65535")
        }

        stream.writeUInt16(0) // placeholder for crc

        val frame = stream.toByteArray()

        // The length counts the whole frame, including its own two bytes and the CRC: a
        // long-header request with a 4-byte payload is 2 + 2 + 4 + 2 = 10.
        frame.writeUInt16(0, frame.size) // replace the placeholder
        // The CRC covers every byte except its own two, including the length just patched in, so
        // the length must be written first.
        val crc = frame.crc(0, frame.size - 2)
        frame.writeUInt16(frame.size - 2, crc) // replace the placeholder

        // a response to message type 5111 is sent unencrypted
        return if (messageType == MessageTypes2.MessageType.RESPONSE.id &&
            frame.readUInt16(4) == MessageTypes2.MessageType.AUTH_NEGOTIATION.id
        ) {
            // Both header forms take two bytes after the length, so offset 4 holds the request
            // type written by sendResponse, read here before any encryption.
            frame
        } else {
            // Encryption comes after the CRC, so the CRC is over the plaintext; the encryptor is
            // read when the frame is built, not when it leaves the queue.
            encryptor.get().encrypt(frame)
        }
    }

    /**
     * Sends a fully formed message.
     *
     * @param bytes the message to be sent in byte form.
     * @param priority of the message, high for a request, low for a response.
     * @param message sent to the log to indicate sending status.
     */
    private suspend fun sendMessage(bytes: ByteArray, priority: Int, message: String) {
        sendQueue.submit(priority) {
            // The blocking stream write runs on the IO dispatcher; failures are logged and
            // rethrown so they reach the send queue.
            withContext(Dispatchers.IO) {
                try {
                    logger.debug(message)
                    cobsWriter.write(bytes, 0, bytes.size)
                } catch (e: Exception) {
                    logger.error("Sending message failed", e)
                    throw e
                }
            }
        }
    }
}
