package com.garmin.health

internal interface MessageCodec {
    /**
     * Determines if the message borders are ambiguous. Is the last byte the first byte of the next message or not?
     *
     * If this is true, then the trailer size will be 1, otherwise trailer size will be 0.
     */
    val isEnabled: Boolean

    /**
     * The number of header bytes in the encoded message.
     */
    fun headerSize(): Int

    /**
     * The number of trailer bytes in the encoded message (if applicable).
     */
    fun trailerSize(): Int

    /**
     * A non-null FailureReason marks the decode as failed, so check it before using the returned
     * bytes.
     */
    fun decode(payload: ByteArray): Pair<FailureReason?, ByteArray>
}
