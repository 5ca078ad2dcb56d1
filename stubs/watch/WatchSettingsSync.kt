// Part of the watch stand-in (see Watch.kt): the watch's side of a sync. Asked by the phone to
// sync, it sends its own sync request for the file types it wants; it takes an announced upload
// when it has room for it and keeps the file under its data and sub type; it records how the
// phone ended each sync.
package watch

import com.garmin.health.SmartEnvelopeMapper
import com.garmin.proto.generated.GDICore
import com.garmin.proto.generated.GDIDataTransferProto.InitiateDataUploadRequest
import com.garmin.proto.generated.GDIDataTransferProto.InitiateDataUploadResponse
import com.garmin.proto.generated.GDISmartProto
import com.google.protobuf.MessageLite
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class WatchSettingsSync(private val watch: Watch) : SmartHandler {
    /** The file types (FIT file type ids) the watch asks the phone for when it syncs. */
    val wantedFileTypes: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    /** Room for uploads: a larger upload is refused. */
    @Volatile var freeSpace = 1 shl 20

    /** How the phone ended each sync, in order. */
    val syncResults: MutableList<Boolean> = CopyOnWriteArrayList()

    private val files = ConcurrentHashMap<Pair<Int, Int>, ByteArray>()
    @Volatile private var announced: InitiateDataUploadRequest? = null
    private val requests = Executors.newSingleThreadExecutor()

    init {
        watch.addProtobufHandler(this)
        watch.addUploadListener { bytes ->
            announced?.let { files[Pair(it.dataType, it.subType)] = bytes }
            announced = null
        }
    }

    /** The file the phone uploaded with this data and sub type, if any. */
    fun file(dataType: Int, subType: Int): ByteArray? = files[Pair(dataType, subType)]

    override fun handle(request: GDISmartProto.Smart): GDISmartProto.Smart? {
        val reply: MessageLite.Builder = when (val message = SmartEnvelopeMapper.unwrapSmart(request)) {
            is GDICore.SyncRequest -> {
                requests.execute { sendSyncRequest() }
                GDICore.SyncResponse.newBuilder()
            }
            is GDICore.SyncResponse -> {
                syncResults.add(message.success)
                return GDISmartProto.Smart.getDefaultInstance()
            }
            is InitiateDataUploadRequest -> {
                val accepted = message.size <= freeSpace
                announced = if (accepted) message else null
                InitiateDataUploadResponse.newBuilder().setAccepted(accepted)
            }
            else -> return null
        }
        return SmartEnvelopeMapper.wrapInSmart(reply)
    }

    private fun sendSyncRequest() {
        val mask = wantedFileTypes.fold(0L) { bits, type -> bits or (1L shl type) }
        watch.sendProtobuf(SmartEnvelopeMapper.wrapInSmart(GDICore.SyncRequest.newBuilder().setDownloadBitMask(mask))!!)
    }
}
