/*
 * Exchanges capability id sets with a device through the CONFIGURATION message. Ids come from the
 * constructor and from handlers passed to register, kept in insertion order without duplicates.
 * attach encodes the current set and sends it on a background coroutine, then completes
 * deviceCapabilities with the ids in the reply or with the failure. Handlers registered after
 * attach built its request are not in that request.
 */
package com.garmin.health

import java.io.ByteArrayOutputStream
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Tells the device which capabilities the host supports (the host's ids plus those of the
 * protobuf-aware profiles) and keeps the ones the device answers with. Ids travel as a 16-bit
 * count and 32-bit values, little-endian.
 */
class SupportedMessagesHandler(capabilityIds: Set<Int>) : DeviceSessionHandler {
    private val advertised = LinkedHashSet(capabilityIds)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val deviceCapabilities = CompletableDeferred<Set<Int>>()

    fun register(handler: DeviceSessionHandler) {
        advertised.addAll(handler.capabilityIds)
    }

    override fun attach(deviceInfo: DeviceInfo, messenger: GfdiMessenger) {
        val request = ByteArrayOutputStream().apply {
            writeUInt16(advertised.size)
            advertised.forEach { writeUInt32(it) }
        }.toByteArray()
        scope.launch {
            try {
                val reply = messenger.sendMessage(MessageTypes2.MessageType.CONFIGURATION.id, request)
                val buffer = ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN)
                // The reply is a uint16 count followed by that many uint32 ids, so bytes 02 00 05
                // 00 00 00 07 00 00 00 give {5, 7}; a reply shorter than its count claims throws
                // BufferUnderflowException.
                deviceCapabilities.complete((0 until buffer.getUInt16()).map { buffer.getUInt32().toInt() }.toSet())
            } catch (e: GfdiException) {
                deviceCapabilities.completeExceptionally(e)
            } catch (e: BufferUnderflowException) {
                deviceCapabilities.completeExceptionally(FailureReason(FailureReason.ErrorCode.MALFORMED_GFDI_MESSAGE, e))
            }
        }
    }

    override fun detach(connectionId: String) {
        // Cancelling deviceCapabilities as well means nothing waiting on it hangs after the device
        // detaches.
        scope.cancel()
        deviceCapabilities.cancel()
    }

    override fun supportedMessageTypes(): Set<Int> = emptySet()
}
