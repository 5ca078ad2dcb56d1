/*
 * Little-endian integer encoding and decoding for byte arrays and output streams, plus
 * length-prefixed UTF-8 strings, ByteBuffer readers, and checksum accumulation through
 * Checksum.update over arrays or streams. The array and stream writers emit the lowest byte first,
 * matching the readUInt readers, so a value written by writeUInt32 reads back unchanged. The
 * ByteBuffer getters instead follow the buffer's own byte order.
 */
package com.garmin.health

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * Starts from 0 and folds Checksum.update over the bytes from offset until offset + length; a
 * length of 0 returns 0.
 */
internal fun ByteArray.crc(offset: Int, length: Int) =
    (offset until offset + length).fold(0) { crc, index ->
        Checksum.update(crc, this[index])
    }

/**
 * Each byte is sign-extended by toLong, so the masks keep only its 8 bits; bytes 01 00 00 80 give
 * 0x80000001, which is 2147483649 and not a negative value.
 */
internal fun ByteArray.readUInt32(offset: Int) =
    (this[offset].toLong() and 0xFF or
            (this[offset + 1].toLong() shl 8 and 0xFF00) or
            (this[offset + 2].toLong() shl 16 and 0xFF0000) or
            (this[offset + 3].toLong() shl 24 and 0xFF000000))

/**
 * The top byte needs no mask because shl 56 pushes any sign-extension bits out, so a set top bit
 * yields a negative Long.
 */
internal fun ByteArray.readUInt64(offset: Int) =
    (this[offset].toLong() and 0xFF or
            (this[offset + 1].toLong() shl 8 and 0xFF00) or
            (this[offset + 2].toLong() shl 16 and 0xFF0000) or
            (this[offset + 3].toLong() shl 24 and 0xFF000000) or
            (this[offset + 4].toLong() shl 32 and 0xFF00000000) or
            (this[offset + 5].toLong() shl 40 and 0xFF0000000000) or
            (this[offset + 6].toLong() shl 48 and 0xFF000000000000) or
            (this[offset + 7].toLong() shl 56))

internal fun ByteArray.readUInt8(offset: Int) =
    this[offset].toInt() and 0xFF

internal fun ByteArray.readUInt16(offset: Int) =
    this[offset].toInt() and 0xFF or
            (this[offset + 1].toInt() shl 8 and 0xFF00)

internal fun ByteArrayOutputStream.writeUInt8(value: Byte) {
    write(value.toInt())
}

/**
 * Writes the low byte and then the high byte, so 0x1234 becomes 34 12; bits above 16 are dropped.
 */
internal fun ByteArrayOutputStream.writeUInt16(value: Int) {
    write(value and 0xff)
    write(value shr 8 and 0xff)
}

internal fun ByteArray.writeUInt16(offset: Int, value: Int) {
    this[offset + 0] = (value and 0xff).toByte()
    this[offset + 1] = (value shr 8 and 0xff).toByte()
}

internal fun ByteArrayOutputStream.writeUInt32(value: Long) {
    write((value and 0xff).toInt())
    write((value shr 8 and 0xff).toInt())
    write((value shr 16 and 0xff).toInt())
    write((value shr 24 and 0xff).toInt())
}

internal fun ByteArrayOutputStream.writeUInt32(value: Int) =
    writeUInt32(value.toLong())

internal fun ByteArrayOutputStream.writeUInt64(value: Long) {
    write((value and 0xff).toInt())
    write((value shr 8 and 0xff).toInt())
    write((value shr 16 and 0xff).toInt())
    write((value shr 24 and 0xff).toInt())
    write((value shr 32 and 0xff).toInt())
    write((value shr 40 and 0xff).toInt())
    write((value shr 48 and 0xff).toInt())
    write((value shr 56 and 0xff).toInt())
}

internal fun ByteArrayOutputStream.writeUInt8(value: Int) {
    write(value and 0xff)
}

internal fun ByteArrayOutputStream.writeUtf8String(value: String) {
    if (value.isEmpty()) {
        // An empty string is written as a single zero length byte
        write(0)
    } else {
        // The length is stored in a single byte, so at most 255 bytes are written
        val valueBytes = value.toByteArray(Charsets.UTF_8)
            .let { value -> if (value.size > 255) value.copyOf(255) else value }
        // The length byte counts encoded UTF-8 bytes, not characters.
        write(valueBytes.size)
        write(valueBytes)
    }
}

internal fun ByteArray.writeUInt32(offset: Int, value: Int) =
    writeUInt32(offset, value.toLong())

internal fun ByteBuffer.getUInt8(): Int =
    get().toInt() and 0xFF

internal fun ByteBuffer.getUInt32(): Long =
    int.toLong() and 0xFFFFFFFF

internal fun ByteBuffer.getUtf8String(length: Int): String =
    when {
        // A zero length returns at once without advancing the buffer position.
        length == 0 -> ""
        else -> ByteArray(length).also {
            get(it)
        }.toString(Charsets.UTF_8)
    }

internal fun ByteArray.writeUInt32(offset: Int, value: Long) {
    this[offset + 0] = (value and 0xff).toByte()
    this[offset + 1] = (value shr 8 and 0xff).toByte()
    this[offset + 2] = (value shr 16 and 0xff).toByte()
    this[offset + 3] = (value shr 24 and 0xff).toByte()
}

internal fun ByteBuffer.getUInt8(position: Int): Int =
    get(position).toInt() and 0xFF

internal fun ByteBuffer.getUInt16(): Int =
    short.toInt() and 0xFFFF

/**
 * Reads one byte at a time until maxLength bytes are read or the stream ends, whichever comes
 * first; a seed of 0 over the same bytes gives the same result as ByteArray.crc.
 */
internal fun InputStream.crc(seed: Int, maxLength: Int): Int {
    var remainingLength = maxLength
    var checksum = seed
    while (remainingLength > 0) {
        val data = read()
        if (data == -1) {
            break
        }
        checksum = Checksum.update(checksum, data.toByte())
        remainingLength--
    }
    return checksum
}

/**
 * A single read may return fewer bytes than asked, so this loops; the returned count is below
 * length only when the stream ends first.
 */
internal fun InputStream.fill(buffer: ByteArray, offset: Int, length: Int): Int {
    var remaining = length
    var readBytes = 0

    while (remaining > 0) {
        val read = read(buffer, offset + readBytes, remaining)
        if (read == -1) {
            break
        }

        remaining -= read
        readBytes += read
    }

    return readBytes
}

/**
 * Two lowercase hex digits per byte with no separator, so bytes 0a and ff give [0aff].
 */
fun ByteArray.hexString() =
    joinToString(prefix = "[", separator = "", postfix = "]") {
        "%02x".format(it)
    }
