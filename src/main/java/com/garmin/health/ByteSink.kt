package com.garmin.health

import java.io.IOException

interface ByteSink {
    val size: Int

    /**
     * write and close may both throw IOException.
     */
    @Throws(IOException::class)
    fun write(data: ByteArray)

    /**
     * Signal the end of write on this sink. Can be overridden to prevent further writes.
     */
    @Throws(IOException::class)
    fun close()
}
