package com.garmin.health

/**
 * Identifies a request and its response. A sequence number (0 to 127) selects the short header;
 * without one the long header is used and the response is matched by request type.
 */
class TransactionId(private val sequence: Int?) {
    fun sequenceNumber(): Int? = sequence

    override fun toString() = sequence?.toString() ?: "-"
}
