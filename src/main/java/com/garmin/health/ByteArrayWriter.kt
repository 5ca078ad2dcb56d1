/*
 * Collects written bytes in memory; size and toByteArray report what has been written so far, and
 * close closes the stream.
 */
package com.garmin.health

import java.io.ByteArrayOutputStream

class ByteArrayWriter : ByteSink {
    private val output = ByteArrayOutputStream()

    override fun write(data: ByteArray) = output.write(data)

    fun toByteArray(): ByteArray {
        return output.toByteArray()
    }

    override val size: Int
        get() = output.size()

    override fun close() {
        output.close()
    }
}
