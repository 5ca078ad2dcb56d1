/*
 * Callbacks for a transaction: responses with or without a status, an error, and completion.
 */
package com.garmin.health

interface TransactionListener {

    fun onResponse(transactionId: TransactionId, messageType: Int, payload: ByteArray)

    fun onResponse(transactionId: TransactionId, messageType: Int, status: ResponseStatus, payload: ByteArray)

    fun onError(error: TransactionError)

    fun onComplete()

}
