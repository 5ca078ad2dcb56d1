package com.garmin.health

import java.io.File

/**
 * Sends files to a connected device (a capability in CapabilityRegistry).
 */
interface FileTransferSession {
    /**
     * Uploads the file to the device as a file of the data type and sub type.
     *
     * @param itemId the caller's name for the transfer, handed back to the listener
     * @param resumeCrc the CRC of the first dataOffset bytes, or null to compute it from the file
     * @param dataOffset where in the file to start
     * @param append whether the device appends to what it already holds
     */
    fun transferFile(
        itemId: String,
        file: File,
        dataType: Byte,
        subType: Byte,
        resumeCrc: Int?,
        dataOffset: Int,
        append: Boolean,
        listener: FileTransferListener,
    )

    interface FileTransferListener {
        fun onTransferComplete(itemId: String)

        fun onTransferFailed(itemId: String, failureReason: FailureReason)

        fun onTransferProgress(itemId: String, bytesTransferred: Long)
    }
}
