/*
 * Wires one device connection into the sync flow. attachProtobuf adds a listener that hands each
 * SyncRequest to the adapter and answers with an empty SyncResponse. attach stores the messenger
 * and registers this object under the device address for both session interfaces. finishSync and
 * transferFile each run as a coroutine in the profile's own scope. detach removes the
 * registrations and the listener, clears the messenger and cancels that scope, so coroutines still
 * running stop and later calls have no effect.
 */
package com.garmin.health

import com.garmin.android.deviceinterface.CapabilityRegistry
import com.garmin.android.deviceinterface.DeviceState
import com.garmin.proto.generated.GDICore
import com.garmin.proto.generated.GDIDataTransferProto.InitiateDataUploadRequest
import com.garmin.proto.generated.GDIDataTransferProto.InitiateDataUploadResponse
import com.google.protobuf.ExtensionRegistryLite
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * The sync side of one device connection: it offers the device's FileTransferSession and
 * DeviceSyncSession in CapabilityRegistry and hands the sync requests the device sends to the
 * sync adapter.
 */
class SyncSessionProfile(private val deviceInfo: DeviceInfo) :
    DeviceSessionHandler, ProtobufAware, FileTransferSession, DeviceSyncSession {

    private val macAddress = deviceInfo.connectionId
    /**
     * With a SupervisorJob, one coroutine that fails leaves the others running. After detach
     * cancels the scope it cannot launch again, so a profile serves a single connection.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Volatile because attach and detach write it while transfer coroutines on the IO dispatcher
     * read it.
     */
    @Volatile
    private var messenger: GfdiMessenger? = null
    private var protobuf: ProtobufHandler? = null

    /**
     * Returns null for messages that do not unwrap to a SyncRequest. For a SyncRequest, the reply
     * is built only after the adapter call returns.
     */
    private val syncRequests = ProtobufRequestListener { smart ->
        val request = SmartEnvelopeMapper.unwrapSmart(smart) as? GDICore.SyncRequest ?: return@ProtobufRequestListener null
        DeviceConnectionManager.getAdapter().onSyncRequest(deviceInfo, request)
        SmartEnvelopeMapper.wrapInSmart(GDICore.SyncResponse.newBuilder())
    }

    override fun attachProtobuf(handler: ProtobufHandler, extensionRegistry: ExtensionRegistryLite) {
        protobuf = handler
        handler.addRequestListener(syncRequests)
    }

    override fun attach(deviceInfo: DeviceInfo, messenger: GfdiMessenger) {
        this.messenger = messenger
        // Both capabilities are served by this same object under the one address.
        CapabilityRegistry.getInstance().registerCapability(macAddress, FileTransferSession::class.java, this)
        CapabilityRegistry.getInstance().registerCapability(macAddress, DeviceSyncSession::class.java, this)
    }

    override fun detach(connectionId: String) {
        // Removes every capability registered for the address, not only the two added by attach.
        CapabilityRegistry.getInstance().removeCapabilities(macAddress)
        protobuf?.removeRequestListener(syncRequests)
        messenger = null
        // Cancelling makes an await in a running transfer throw CancellationException, which
        // transferFile reports to its listener as a transfer failure.
        scope.cancel()
    }

    /**
     * Nothing is received by raw message type; sync requests arrive only through the protobuf
     * listener.
     */
    override fun supportedMessageTypes(): Set<Int> = emptySet()

    /** Tells the device how the sync it asked for ended. */
    override fun finishSync(state: DeviceState) {
        scope.launch {
            try {
                // success is true only for FINISHED_WITH_SUCCESS, and any other state is reported
                // as a failed sync. A failed send is only logged, so the caller never learns of
                // it.
                DeviceRequestSender.request(macAddress,
                    GDICore.SyncResponse.newBuilder().setSuccess(state == DeviceState.FINISHED_WITH_SUCCESS)).await()
            } catch (e: Exception) {
                LOG.warn("Could not finish the sync of $macAddress", e)
            }
        }
    }

    /**
     * Announces the upload, then sends the file in compressed file-data packets.
     */
    override fun transferFile(
        itemId: String,
        file: File,
        dataType: Byte,
        subType: Byte,
        resumeCrc: Int?,
        dataOffset: Int,
        append: Boolean,
        listener: FileTransferSession.FileTransferListener,
    ) {
        scope.launch {
            try {
                // This one length is used both in the announcement and as the data source's size.
                val size = file.length().toInt()
                val announce = InitiateDataUploadRequest.newBuilder()
                    .setDataType(dataType.toInt() and 0xFF).setSubType(subType.toInt() and 0xFF).setSize(size)
                // A reply of another type fails the cast. The ClassCastException is then caught
                // below and reported as TRANSFER_FAILED.
                val reply = DeviceRequestSender.request(macAddress, announce).await() as InitiateDataUploadResponse
                if (!reply.accepted) {
                    listener.onTransferFailed(itemId, FailureReason(FailureReason.ErrorCode.CANCELLED_BY_DEVICE, "Upload refused"))
                    return@launch
                }
                // The messenger is read once into a local, so a detach during the transfer cannot
                // clear it mid-send. If the profile is already detached, this throws and the
                // listener gets TRANSFER_FAILED.
                val messenger = messenger ?: throw IllegalStateException("$macAddress is not connected")
                FileInputStream(file).use { input ->
                    val sender = CompressedFileSender(messenger, FileDataSource(input, size), WINDOW_BITS)
                    // The computed CRC is used only when the caller passed no resumeCrc.
                    val crc = sender.computeCrc(dataOffset)
                    // The progress callback forwards the sent count and ignores the second
                    // argument.
                    sender.sendCompressedData(dataOffset, resumeCrc ?: crc, append) { sent, _ ->
                        listener.onTransferProgress(itemId, sent.toLong())
                    }
                }
                // Completion is reported only after use has closed the input stream.
                listener.onTransferComplete(itemId)
            } catch (e: FailureReason) {
                listener.onTransferFailed(itemId, e)
            } catch (e: Exception) {
                listener.onTransferFailed(itemId, FailureReason(FailureReason.ErrorCode.TRANSFER_FAILED, e))
            }
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger("GDI#SyncSessionProfile")
        private const val WINDOW_BITS = 15
    }
}
