/*
 * Maps the response codes 0, 1 and 2 to statuses; fromCode gives null for any other code.
 */
package com.garmin.health

enum class ResponseStatus(private val code: Int) {
    ACK(0),
    NACK(1),
    UNSUPPORTED(2);

    fun code() = code

    companion object {
        fun fromCode(code: Int): ResponseStatus? = values().firstOrNull { it.code == code }
    }
}
