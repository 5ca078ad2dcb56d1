package com.garmin.health

/**
 * One GFDI message as read from the device. A response (type 5000) carries the request type,
 * the status and the response data in its payload.
 */
class Message(val transactionId: TransactionId, val messageType: Int, val payload: ByteArray)
