// Part of the watch stand-in (see Watch.kt): the byte pipes its GFDI link runs on.
package watch

import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.util.concurrent.LinkedBlockingQueue

/**
 * A one-way byte pipe between threads: what is written to output is read from input. Reading
 * blocks until data arrives, ends after output is closed, and an interrupted read loses nothing.
 */
class BytePipe {
    private val chunks = LinkedBlockingQueue<ByteArray>()

    val output: OutputStream = object : OutputStream() {
        override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

        override fun write(b: ByteArray, off: Int, len: Int) {
            if (len > 0) chunks.add(b.copyOfRange(off, off + len))
        }

        override fun close() {
            chunks.add(END)
        }
    }

    val input: InputStream = object : InputStream() {
        private var chunk = ByteArray(0)
        private var position = 0

        override fun read(): Int {
            val one = ByteArray(1)
            return if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xFF
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (len == 0) return 0
            while (position == chunk.size) {
                if (chunk === END) return -1
                chunk = try {
                    chunks.take()
                } catch (e: InterruptedException) {
                    throw InterruptedIOException()
                }
                position = 0
            }
            val count = minOf(len, chunk.size - position)
            chunk.copyInto(b, off, position, position + count)
            position += count
            return count
        }
    }

    private companion object {
        val END = ByteArray(0)
    }
}
