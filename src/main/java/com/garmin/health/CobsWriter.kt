/*
 * Frames outgoing messages with COBS and strips that framing from incoming ones. CobsWriter splits
 * a message at each zero byte or after 254 non-zero bytes. It writes each run after a code byte of
 * its length plus one, between two zero delimiters. CobsCodec reverses this on a frame that still
 * holds its delimiters, skipping one byte at each end.
 */
package com.garmin.health

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Writes each frame COBS-encoded between two zero delimiters. The stream belongs to the transport,
 * so close() flushes it and ends this writer without closing the stream.
 */
class CobsWriter(private val output: OutputStream) {
    @Volatile
    private var closed = false

    @Throws(IOException::class)
    fun write(bytes: ByteArray, offset: Int, length: Int) {
        if (closed) throw IOException("CobsWriter is closed")
        // Sized for one code byte per 254 data bytes, plus the last code byte and the two
        // delimiters.
        val encoded = ByteArrayOutputStream(length + length / 254 + 3)
        encoded.write(0)
        val block = ByteArrayOutputStream(254)
        for (index in offset until offset + length) {
            val value = bytes[index].toInt() and 0xFF
            // For bytes 11 00 22 the output is 00 02 11 02 22 00.
            if (value == 0) {
                writeBlock(encoded, block)
            } else {
                block.write(value)
                // A full run gets code 255, which the decoder reads as a run with no zero after
                // it.
                if (block.size() == 254) {
                    writeBlock(encoded, block)
                }
            }
        }
        // The last run is written even when empty, so empty input becomes 00 01 00.
        writeBlock(encoded, block)
        encoded.write(0)
        // Locking the stream keeps frames from concurrent writers from interleaving.
        synchronized(output) {
            output.write(encoded.toByteArray())
            output.flush()
        }
    }

    private fun writeBlock(encoded: ByteArrayOutputStream, block: ByteArrayOutputStream) {
        encoded.write(block.size() + 1)
        block.writeTo(encoded)
        block.reset()
    }

    @Throws(IOException::class)
    fun close() {
        closed = true
        output.flush()
    }
}

/**
 * The COBS frame decoder MessageReader uses: the frame handed to decode still holds its
 * delimiters.
 */
internal class CobsCodec : MessageCodec {
    override val isEnabled: Boolean = true

    override fun headerSize() = 1

    override fun trailerSize() = if (isEnabled) 1 else 0

    override fun decode(payload: ByteArray): Pair<FailureReason?, ByteArray> =
        try {
            Pair(null, decodeBlocks(payload, headerSize(), payload.size - trailerSize()))
        } catch (e: CobsDecodeException) {
            Pair(FailureReason(FailureReason.ErrorCode.MALFORMED_GFDI_MESSAGE, e), ByteArray(0))
        }

    @Throws(CobsDecodeException::class)
    private fun decodeBlocks(encoded: ByteArray, start: Int, end: Int): ByteArray {
        val decoded = ByteArrayOutputStream(end - start)
        var index = start
        while (index < end) {
            val code = encoded.readUInt8(index++)
            if (code == 0) throw CobsDecodeException(CobsStatus.UNEXPECTED_ZERO)
            // A code that promises more bytes than remain before the trailer throws, and decode
            // turns this into a MALFORMED_GFDI_MESSAGE failure with an empty body.
            if (index + code - 1 > end) throw CobsDecodeException(CobsStatus.TRUNCATED_BLOCK)
            decoded.write(encoded, index, code - 1)
            index += code - 1
            // The zero is restored after each short run except the last, since the final run's
            // zero is only the frame end.
            if (code < 0xFF && index < end) decoded.write(0)
        }
        return decoded.toByteArray()
    }
}
