package com.garmin.health

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.util.concurrent.atomic.AtomicReference
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Reads frames from the transport: splits them at the delimiters, decodes them with the codec,
 * decrypts them, and checks length and CRC before parsing the header. Frames failing a check are
 * logged and skipped.
 */
class MessageReader(private val input: InputStream) {

    private val logger: Logger = LoggerFactory.getLogger(loggerName("GFDI#", "MessageReader", this, null))
    private val codec: MessageCodec = CobsCodec()
    private val decryptor = AtomicReference<Encryptor>(NoEncryptor())

    /** A delimiter already read that opens the next frame. */
    private var delimiterPending = false

    fun setDecryptor(decryptor: Encryptor) {
        this.decryptor.set(decryptor)
    }

    /**
     * Blocks until the next valid message arrives; null when the stream ends.
     */
    @Throws(IOException::class)
    fun read(): Message? {
        while (true) {
            val frame = readFrame() ?: return null
            val (failure, decoded) = codec.decode(frame)
            if (failure != null) {
                logger.warn("Dropping frame that failed to decode", failure)
                continue
            }
            val plain = try {
                decryptor.get().decrypt(decoded)
            } catch (e: GeneralSecurityException) {
                logger.warn("Dropping frame that failed to decrypt", e)
                continue
            }
            parse(plain)?.let { return it }
        }
    }

    private fun parse(frame: ByteArray): Message? {
        if (frame.size < 6 || frame.readUInt16(0) != frame.size) {
            logger.warn("Dropping frame with wrong length {}", frame.size)
            return null
        }
        if (frame.crc(0, frame.size - 2) != frame.readUInt16(frame.size - 2)) {
            logger.warn("Dropping frame with wrong CRC")
            return null
        }
        val header = frame.readUInt16(2)
        val payload = frame.copyOfRange(4, frame.size - 2)
        return if (header and 0x8000 != 0) {
            // short header: type offset from 5000 in the low byte, sequence number in the high byte
            Message(TransactionId(header shr 8 and 0x7F), 5000 + (header and 0xFF), payload)
        } else {
            Message(TransactionId(null), header, payload)
        }
    }

    /**
     * Returns the bytes from one delimiter to the next, with as many delimiters kept at either end
     * as the codec's header and trailer take.
     */
    private fun readFrame(): ByteArray? {
        val frame = ByteArrayOutputStream()
        while (true) {
            if (!delimiterPending) {
                do {
                    val value = input.read()
                    if (value < 0) return null
                } while (value != 0)
            }
            delimiterPending = false
            frame.reset()
            repeat(codec.headerSize()) { frame.write(0) }
            while (true) {
                val value = input.read()
                if (value < 0) return null
                if (value == 0) break
                frame.write(value)
            }
            if (frame.size() == codec.headerSize()) {
                // two delimiters in a row: the second opens the next frame
                delimiterPending = true
                continue
            }
            if (codec.trailerSize() == 0) delimiterPending = true
            repeat(codec.trailerSize()) { frame.write(0) }
            return frame.toByteArray()
        }
    }
}
