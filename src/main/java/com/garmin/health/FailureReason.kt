/*
 * Exception tagged with an ErrorCode; the public constructors take the code alone, with a message,
 * or with a cause, and a missing message becomes the code's name, so getMessage is not null.
 */
package com.garmin.health

/**
 * Why a transfer or a message exchange with the device failed.
 */
class FailureReason private constructor(
    val errorCode: ErrorCode,
    message: String?,
    cause: Throwable?,
) : Exception(message ?: errorCode.name, cause) {

    constructor(errorCode: ErrorCode) : this(errorCode, null, null)

    constructor(errorCode: ErrorCode, message: String) : this(errorCode, message, null)

    constructor(errorCode: ErrorCode, cause: Throwable) : this(errorCode, null, cause)

    enum class ErrorCode {
        MALFORMED_GFDI_MESSAGE,
        COMPRESSION_ERROR,
        UNEXPECTED_PACKET_COUNTER,
        CANCELLED_BY_DEVICE,
        CRC_MISMATCH,
        TRANSFER_FAILED,
    }

    /**
     * FailureReason(CRC_MISMATCH) prints as FailureReason(CRC_MISMATCH: CRC_MISMATCH).
     */
    override fun toString() = "FailureReason($errorCode: $message)"
}
