package com.garmin.health

import java.io.InputStream

/**
 * Sends file data to the device in file-data packets (5054).
 */
interface FileSender {
    val messenger: GfdiMessenger
    val fileData: FileDataSource
    val bytesSent: Int

    /** Folds the first dataOffset bytes of the file into the CRC, consuming them. */
    fun computeCrc(dataOffset: Int): Int

    /**
     * Sends the file from dataOffset on, starting from crc; returns (error, crc, retry).
     */
    suspend fun sendCompressedData(
        dataOffset: Int,
        crc: Int,
        sendAppending: Boolean,
        progressCallback: ((Int, Int) -> Unit)?
    ): Triple<Int?, Int, Boolean>
}

/**
 * The file to send: size bytes read in order from input.
 */
open class FileDataSource(private val input: InputStream, val size: Int) {
    open fun read(buffer: ByteArray, offset: Int, length: Int): Int = input.fill(buffer, offset, length)
}
