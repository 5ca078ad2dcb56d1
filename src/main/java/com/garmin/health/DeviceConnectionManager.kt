/*
 * Reads the device XML from a connected device as a chain of download requests, and holds the
 * process-wide manager and sync adapter. Each request asks for data from an offset equal to the
 * bytes received so far. Its callback appends the chunk, reports progress and sends the next
 * request until the received size reaches the total the device reports. The next request is sent
 * only from inside the previous callback, so one request at a time writes to the shared buffer.
 */
package com.garmin.health

import com.garmin.proto.generated.GDIDataTransferProto.DataDownloadRequest
import com.garmin.proto.generated.GDIDataTransferProto.DataDownloadResponse
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.google.protobuf.MessageLite
import java.io.ByteArrayOutputStream

/**
 * Reaches connected devices for syncs (the adapter) and reads their device XML.
 */
class DeviceConnectionManager private constructor() {

    /**
     * Downloads the device XML in chunks, reporting progress after each; ends with the bytes, or
     * with null and the reason.
     */
    fun readDeviceXml(macAddress: String, listener: DeviceXmlDownloader.DeviceXmlListener) {
        // A fresh buffer per call, so every download starts at offset zero.
        readDeviceXml(macAddress, listener, ByteArrayOutputStream())
    }

    private fun readDeviceXml(macAddress: String, listener: DeviceXmlDownloader.DeviceXmlListener, received: ByteArrayOutputStream) {
        // The offset is the buffered byte count: after chunks of 512 and 512 bytes, the third
        // request asks from 1024.
        val request = DataDownloadRequest.newBuilder().setDataType(DEVICE_XML).setOffset(received.size())
        Futures.addCallback(DeviceRequestSender.request(macAddress, request), object : FutureCallback<MessageLite> {
            override fun onSuccess(result: MessageLite) {
                val response = result as DataDownloadResponse
                // An empty chunk ends the download with an error, so the same offset is never
                // requested again without end.
                if (response.payload.isEmpty) {
                    listener.onGarminDeviceXmlRead(null, "No device XML at offset ${received.size()}")
                    return
                }
                response.payload.writeTo(received)
                listener.onProgress(received.size().toLong(), response.totalSize.toLong())
                // With a total of 1500 and 512-byte chunks, the buffer holds 512, 1024 and then
                // 1500 bytes, and the bytes are delivered after the third chunk.
                if (received.size() < response.totalSize) {
                    readDeviceXml(macAddress, listener, received)
                } else {
                    listener.onGarminDeviceXmlRead(received.toByteArray(), null)
                }
            }

            override fun onFailure(t: Throwable) {
                // The reason is the failure's message, which can be null.
                listener.onGarminDeviceXmlRead(null, t.message)
            }
        }, MoreExecutors.directExecutor())
    }

    companion object {
        /** The data type the device XML is downloaded as. */
        const val DEVICE_XML = "DEVICE_XML"

        private val instance = DeviceConnectionManager()
        private val adapter = GdiSyncAdapter()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getAdapter() = adapter
    }
}
