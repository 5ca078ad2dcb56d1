/*
 * Compresses a file's bytes with a single sync-flushed deflater and sends the compressed output to
 * the device in fixed-size framed chunks, keeping a running checksum of the uncompressed bytes.
 * sendCompressedData reads fileData in buffer-sized blocks, compresses each one and slices the
 * output into chunkSize pieces. sendChunk adds an 8-byte header to each piece, sends it through
 * messenger and checks the reply. packetCounter is shared state that advances once per accepted
 * chunk and wraps at 256. computeCrc folds the first dataOffset bytes read from fileData into a
 * checksum.
 */
package com.garmin.health

import com.jcraft.jzlib.Deflater
import com.jcraft.jzlib.DeflaterOutputStream
import com.jcraft.jzlib.GZIPException
import com.jcraft.jzlib.JZlib
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.ByteArrayOutputStream
import kotlin.math.min

class CompressedFileSender(
    override val messenger: GfdiMessenger,
    override val fileData: FileDataSource,
    val windowBits: Int,
    bufferSize: Int = 32768
) : FileSender {

    companion object {
        /**
         * Accepts 9 through 15 inclusive, so 8 and 16 are rejected.
         */
        fun isValidWindowBits(windowBits: Int) = MIN_WINDOW_BITS <= windowBits && MAX_WINDOW_BITS >= windowBits

        private const val MIN_WINDOW_BITS = 9
        private const val MAX_WINDOW_BITS = 15

        private val LOG: Logger = LoggerFactory.getLogger("GFDI#CompressedFileSender")
        /**
         * Header layout as written by sendChunk: byte 0 is the packet counter, byte 1 the flags,
         * bytes 2-5 the uncompressed offset and bytes 6-7 the checksum.
         */
        private const val HEADER_SIZE = 8
    }

    private val buffer: ByteArray
    /**
     * Compressed payload bytes per message; with a maxPayloadSize of 256 this is 248, and a
     * maxPayloadSize of 8 or less makes every sendChunk call throw.
     */
    private val chunkSize: Int
    private var packetCounter = 0

    init {
        chunkSize = messenger.maxPayloadSize - HEADER_SIZE
        buffer = ByteArray(bufferSize)
        // Construction fails with IllegalArgumentException for windowBits outside 9..15.
        require(isValidWindowBits(windowBits)) { "windowBits must be in valid range" }
    }

    /**
     * Grows by the compressed bytes actually sent in each block; a tail carried into the next
     * block is counted when it is sent.
     */
    override var bytesSent = 0

    /**
     * Reads fileData in chunkSize pieces until dataOffset bytes are covered, starting the checksum
     * at 0; a dataOffset of 0 returns 0 without reading.
     */
    override fun computeCrc(dataOffset: Int): Int {
        var crc = 0
        val buffer = ByteArray(chunkSize)
        var offset = 0
        while (offset < dataOffset) {
            val numBytes = min(buffer.size, dataOffset - offset)
            fileData.read(buffer, 0, numBytes)
            for (i in 0 until numBytes) {
                crc = Checksum.update(crc, buffer[i].toInt())
            }
            offset += numBytes
        }
        return crc
    }

    /**
     * The three parameters are copied into mutable locals because the loop advances them; the
     * result is null, the final checksum and false once the loop has covered fileData.size bytes.
     */
    override suspend fun sendCompressedData(
        dataOffset: Int,
        crc: Int,
        sendAppending: Boolean,
        progressCallback: ((Int, Int)->Unit)?
    ): Triple<Int?, Int, Boolean> {
        var dataOffset = dataOffset
        var crc = crc
        var sendAppending = sendAppending
        try {
            ByteArrayOutputStream().use { baos ->
                val deflater = Deflater(JZlib.Z_DEFAULT_COMPRESSION, windowBits)
                DeflaterOutputStream(baos, deflater).use { output ->
                    output.setSyncFlush(true)

                    while (dataOffset < fileData.size) {
                        // Read data
                        val numBytesRequested = min(buffer.size, fileData.size - dataOffset)
                        val numBytesRead = fileData.read(buffer, 0, numBytesRequested)

                        // Compress data
                        LOG.debug("Compressing bytes $dataOffset-${dataOffset + numBytesRead}")
                        output.write(buffer, 0, numBytesRead)
                        output.flush()

                        // Writes the end of the deflate stream once the last uncompressed byte is
                        // in, so the final chunk carries it.
                        if (dataOffset + numBytesRead == fileData.size) {
                            // end of uncompressed file
                            LOG.debug("End of uncompressed file. Finishing deflater")
                            output.finish()
                        }

                        // Holds any tail carried over from the previous block, followed by this
                        // block's output.
                        val compressedBytes = baos.toByteArray()
                        var compressedOffset = 0
                        while (compressedOffset < compressedBytes.size) {
                            var calculatedProgress = dataOffset
                            // Determine number of bytes to transmit.
                            val numBytes = min(compressedBytes.size - compressedOffset, chunkSize)
                            // dataOffset and crc advance when the remaining compressed bytes fit
                            // in one chunk, whether that chunk is sent now or carried over by the
                            // break below. With 600 bytes and a chunkSize of 248, the first two
                            // chunks go out with the old offset, and the last 104 bytes advance
                            // it.
                            if (compressedOffset + numBytes == compressedBytes.size) {
                                // Only update crc if we are sending all of the remaining bytes.
                                dataOffset += numBytesRead
                                for (i in 0 until numBytesRead) {
                                    crc = Checksum.update(crc, buffer[i].toInt())
                                }
                            }
                            // A short piece is held back while more of the file remains, so every
                            // chunk except the stream's last is exactly chunkSize; in the 600-byte
                            // example, the 104 bytes are carried into the next block.
                            if (numBytes != chunkSize && dataOffset < fileData.size) {
                                break
                            }

                            // Send data to device
                            LOG.debug("Sending compressed $compressedOffset-${compressedOffset + numBytes}")
                            // sendChunk returns its payload length, which equals numBytes here
                            // because both take the same minimum.
                            compressedOffset += sendChunk(
                                dataOffset,
                                crc,
                                sendAppending,
                                compressedBytes,
                                compressedOffset)

                            // Only the first chunk of this call carries the appending flag.
                            sendAppending = false

                            // Copied into a val because the coroutine reads it later, after
                            // compressedOffset has moved on.
                            val sentOffset = compressedOffset
                            // Progress is reported on another coroutine so the callback does not
                            // hold up sending, and its exceptions are swallowed. For example, a
                            // base of 0 with numBytesRead 32768 and sentOffset 248 reports 248,
                            // capped at fileData.size.
                            GlobalScope.launch {
                                try {
                                    calculatedProgress += min(sentOffset, numBytesRead)
                                    calculatedProgress = min(calculatedProgress, fileData.size)
                                    progressCallback?.invoke(calculatedProgress, fileData.size)
                                } catch (e: Exception) {
                                    // Probably an error in the callback. Avoid breaking
                                    // the file transfer in this case.
                                }
                            }

                        }

                        // The buffer is emptied, then refilled with the unsent tail so the next
                        // block's output is appended after it.
                        baos.reset()
                        if (compressedOffset < compressedBytes.size) {
                            baos.write(
                                compressedBytes, compressedOffset,
                                compressedBytes.size - compressedOffset
                            )
                        }

                        bytesSent += compressedOffset
                    }
                }
            }
        } catch (e: GZIPException) {
            // A jzlib GZIPException is rethrown as a COMPRESSION_ERROR FailureReason that wraps
            // the cause.
            LOG.error("Failed to compress data", e)
            throw FailureReason(
                FailureReason.ErrorCode.COMPRESSION_ERROR, e
            )
        }

        return Triple(null, crc, false)
    }

    /**
     * Frames up to chunkSize bytes from compressedOffset, sends them and checks the reply,
     * returning the payload length. A status-0 reply with the wrong counter resends once with
     * isRetry set; any other failure throws FailureReason.
     */
    private suspend fun sendChunk(
        dataOffset: Int,
        crc: Int,
        sendAppending: Boolean,
        compressedBytes: ByteArray,
        compressedOffset: Int = 0,
        isRetry: Boolean = false
    ): Int {
        // This local shadows the field and shrinks for the final piece.
        val chunkSize = min(compressedBytes.size - compressedOffset, this.chunkSize)
        // Zero or less means compressedOffset is at or past the end of compressedBytes, or the
        // field chunkSize is not positive.
        if (chunkSize <= 0) {
            throw IllegalArgumentException("Invalid compressedOffset supplied")
        }

        val request = ByteArray(HEADER_SIZE + chunkSize)
        request[0] = packetCounter.toByte()
        request[1] = (if (sendAppending) 1 else 0).toByte()
        // Bit 0x02 marks a chunk that reaches the end of the current compressedBytes, and bit 0x01
        // marks appending; an appending final chunk has flags 0x03.
        if (compressedOffset + chunkSize >= compressedBytes.size) {
            // End of data. Set the final flag.
            request[1] = (request[1].toInt() or 0x02).toByte()
        }
        request.writeUInt32(2, dataOffset)
        request.writeUInt16(6, crc)
        compressedBytes.copyInto(request, HEADER_SIZE, compressedOffset, compressedOffset + chunkSize)

        // Transmit chunk
        val response = messenger.sendMessage(
            MessageTypes2.MessageType.FILE_TRANSFER_DATA.id, request
        )

        // Check response message
        if (response.size < 2) {
            throw FailureReason(
                FailureReason.ErrorCode.MALFORMED_GFDI_MESSAGE,
                "File data response is too short: ${response.size}"
            )
        }

        // Byte 0 of the reply echoes a packet counter and byte 1 is the status.
        val devicePacketCounter = response.readUInt8(0)
        val status = response[1].toInt()
        when (status) {
            0 -> {
                if (devicePacketCounter != packetCounter) {
                    // Retry once. If that fails, abort the transfer.
                    if (isRetry) {
                        LOG.error("Packet counter still wrong after retry. Transfer cannot continue")
                        throw FailureReason(FailureReason.ErrorCode.UNEXPECTED_PACKET_COUNTER)
                    }

                    LOG.warn(
                        "Unexpected packet counter received $devicePacketCounter expected $packetCounter. Retrying message."
                    )
                    // The retry's result is returned directly, so packetCounter advances only once
                    // for the pair.
                    return sendChunk(dataOffset, crc, sendAppending, compressedBytes, compressedOffset, isRetry = true)
                }
            }
            1 -> {
                LOG.error("ABORT_TRANSFER response received")
                throw FailureReason(FailureReason.ErrorCode.CANCELLED_BY_DEVICE)
            }
            2 -> {
                LOG.error("INCORRECT_CRC response received")
                throw FailureReason(FailureReason.ErrorCode.CRC_MISMATCH)
            }
            3 -> {
                LOG.error("DECOMPRESS_FAILURE response received")
                throw FailureReason(FailureReason.ErrorCode.COMPRESSION_ERROR)
            }
            // Byte 2 must be one past the echoed counter modulo 256 (255 is followed by 0), and
            // the echoed counter must also match ours.
            4 -> {
                if (response.size < 3) {
                    throw FailureReason(
                        FailureReason.ErrorCode.MALFORMED_GFDI_MESSAGE,
                        "File data response is too short: ${response.size}"
                    )
                }

                val nextPacketCounter = response.readUInt8(2)
                if ((devicePacketCounter + 1) % 256 != nextPacketCounter) {
                    throw FailureReason(FailureReason.ErrorCode.UNEXPECTED_PACKET_COUNTER)
                }
                if (devicePacketCounter != packetCounter) {
                    throw FailureReason(FailureReason.ErrorCode.UNEXPECTED_PACKET_COUNTER)
                }
            }
            else -> {
                throw FailureReason(
                    FailureReason.ErrorCode.MALFORMED_GFDI_MESSAGE, "Invalid file data status $status"
                )
            }
        }

        // Reached only after an accepted reply; the counter wraps from 255 to 0.
        packetCounter = (packetCounter + 1) % 256
        return chunkSize
    }

}
