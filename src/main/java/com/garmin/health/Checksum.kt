package com.garmin.health

/**
 * The CRC-16 the frames and file packets carry (reflected polynomial 0xA001, initial value 0).
 */
object Checksum {
    fun update(crc: Int, value: Byte): Int = update(crc, value.toInt())

    fun update(crc: Int, value: Int): Int {
        var result = (crc xor (value and 0xFF)) and 0xFFFF
        repeat(8) {
            result = if (result and 1 != 0) (result ushr 1) xor 0xA001 else result ushr 1
        }
        return result
    }
}
