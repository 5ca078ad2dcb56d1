package com.garmin.health

open class GfdiException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    Exception(message, cause)

/**
 * The device started authentication on a connection the phone considers bonded.
 */
class GarminAuthStartedException : GfdiException("Device started authentication")

/**
 * A request got no usable response: it timed out, was refused, or the connection closed.
 */
class TransactionError @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    GfdiException(message, cause)
