// Part of the watch stand-in (see Watch.kt): the watch's logging. It holds each logging type's
// state and interval, answers the phone's HSA logging requests from them, and serves the logging
// file the phone downloads, built from what it is logging.
package watch

import com.garmin.health.Checksum
import com.garmin.health.LoggingFileParser
import com.garmin.health.SmartEnvelopeMapper
import com.garmin.internal.util.GarminTime
import com.garmin.proto.generated.GDIDataTransferProto.DataDownloadRequest
import com.garmin.proto.generated.GDIDataTransferProto.DataDownloadResponse
import com.garmin.proto.generated.GDIHSAData.HSAFitLogCapabilitiesRequest
import com.garmin.proto.generated.GDIHSAData.HSAFitLogCapabilitiesResponse
import com.garmin.proto.generated.GDIHSAData.HSAFitLogConfig
import com.garmin.proto.generated.GDIHSAData.HSAFitLogConfig.LoggingType
import com.garmin.proto.generated.GDIHSAData.HSAFitLogConfigRequest
import com.garmin.proto.generated.GDIHSAData.HSAFitLogConfigResponse
import com.garmin.proto.generated.GDISmartProto
import com.google.protobuf.ByteString
import com.google.protobuf.MessageLite
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class WatchLogging(watch: Watch) : SmartHandler {
    /** The logging types this watch can log; it answers ERROR for the others. */
    val supportedTypes: MutableSet<LoggingType> = ConcurrentHashMap.newKeySet<LoggingType>().apply { addAll(LoggingType.values()) }

    /** How long the watch takes to answer; a long delay makes a watch that does not answer in time. */
    @Volatile var replyDelayMillis = 0L

    private val states = ConcurrentHashMap<LoggingType, Boolean>()
    private val intervals = ConcurrentHashMap<LoggingType, Int>()

    /** The logging file being downloaded, and the device time up to which data was handed over. */
    private var file: ByteArray? = null
    private var fileTime = 0L
    private var handedOverUntil = 0L

    init {
        watch.addProtobufHandler(this)
    }

    fun isLogging(type: LoggingType) = states[type] == true

    fun interval(type: LoggingType) = intervals[type] ?: 0

    /** Sets a type's state as the watch's own menu would. */
    fun set(type: LoggingType, logging: Boolean, interval: Int) {
        states[type] = logging
        intervals[type] = interval
    }

    override fun handle(request: GDISmartProto.Smart): GDISmartProto.Smart? {
        val reply: MessageLite.Builder = when (val message = SmartEnvelopeMapper.unwrapSmart(request)) {
            is HSAFitLogConfigRequest -> configure(message.config)
            is HSAFitLogCapabilitiesRequest -> HSAFitLogCapabilitiesResponse.newBuilder().addAllSupportedTypes(supportedTypes)
            is DataDownloadRequest -> if (message.dataType == "LOGGING") download(message) else return null
            else -> return null
        }
        if (replyDelayMillis > 0) Thread.sleep(replyDelayMillis)
        return SmartEnvelopeMapper.wrapInSmart(reply)
    }

    /**
     * A config with only its type asks for the setting; with state and interval it changes it,
     * unless the interval is over an hour. The reply carries the setting after the request.
     */
    private fun configure(config: HSAFitLogConfig): HSAFitLogConfigResponse.Builder {
        val type = config.type
        val status = when {
            type !in supportedTypes -> HSAFitLogConfigResponse.Status.ERROR
            !config.hasState() && !config.hasProcessingInterval() -> HSAFitLogConfigResponse.Status.OK
            config.processingInterval > 3600 -> HSAFitLogConfigResponse.Status.ERROR
            else -> {
                set(type, config.state, config.processingInterval)
                HSAFitLogConfigResponse.Status.OK
            }
        }
        return HSAFitLogConfigResponse.newBuilder().setStatus(status).setConfig(
            HSAFitLogConfig.newBuilder().setType(type).setState(isLogging(type)).setProcessingInterval(interval(type)))
    }

    /**
     * Serves the logging file in chunks. Once its last chunk is sent, its data counts as handed
     * over and the next download gets a new file.
     */
    @Synchronized
    private fun download(request: DataDownloadRequest): DataDownloadResponse.Builder {
        if (request.dataType != "LOGGING") return DataDownloadResponse.newBuilder().setTotalSize(0)
        val data = file ?: buildFile().also { file = it }
        val start = minOf(request.offset, data.size)
        val end = minOf(start + CHUNK_SIZE, data.size)
        if (end == data.size) {
            file = null
            handedOverUntil = maxOf(handedOverUntil, fileTime)
        }
        return DataDownloadResponse.newBuilder().setTotalSize(data.size)
            .setPayload(ByteString.copyFrom(data, start, end - start))
    }

    /**
     * A FIT file with a logging_data message per logged record: for each type that is logging,
     * the records of the last three intervals not handed over yet. Values are computed from the
     * type: (type number + 1) * 10 + the value's index. Empty when there is nothing to hand over.
     */
    private fun buildFile(): ByteArray {
        fileTime = GarminTime.toGarminTime(System.currentTimeMillis(), TimeUnit.MILLISECONDS, TimeUnit.SECONDS)
        val records = ByteArrayOutputStream()
        for (type in LoggingType.values()) {
            if (!isLogging(type)) continue
            val count = if (type == LoggingType.RAW_PPG || type == LoggingType.RAW_ACCEL) 3 else 1
            for (step in 2 downTo 0) {
                val time = fileTime - step * maxOf(interval(type), 1)
                if (time <= handedOverUntil) continue
                // definition of local message 0 (little-endian): timestamp u32, type u8, values s32[count]
                records.write(byteArrayOf(0x40, 0, 0, (LoggingFileParser.LOGGING_DATA_MESG_NUM and 0xFF).toByte(),
                    (LoggingFileParser.LOGGING_DATA_MESG_NUM shr 8).toByte(), 3,
                    253.toByte(), 4, 0x86.toByte(), 0, 1, 0x02, 1, (4 * count).toByte(), 0x85.toByte()))
                val data = ByteBuffer.allocate(6 + 4 * count).order(ByteOrder.LITTLE_ENDIAN)
                    .put(0).putInt(time.toInt()).put(type.number.toByte())
                for (index in 0 until count) data.putInt((type.number + 1) * 10 + index)
                records.write(data.array())
            }
        }
        if (records.size() == 0) return ByteArray(0)
        val header = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
            .put(12).put(0x20).putShort(2100).putInt(records.size()).put(".FIT".toByteArray()).array()
        val body = header + records.toByteArray()
        val crc = body.fold(0) { crc, byte -> Checksum.update(crc, byte) }
        return body + byteArrayOf(crc.toByte(), (crc shr 8).toByte())
    }

    companion object {
        const val CHUNK_SIZE = 64
    }
}
