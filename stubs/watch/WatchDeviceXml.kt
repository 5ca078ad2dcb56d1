// Part of the watch stand-in (see Watch.kt): serves the device XML the phone downloads (a
// DataDownloadRequest of data type DEVICE_XML), written from the watch's own identity, in chunks.
package watch

import com.garmin.health.DeviceConnectionManager
import com.garmin.health.SmartEnvelopeMapper
import com.garmin.proto.generated.GDIDataTransferProto.DataDownloadRequest
import com.garmin.proto.generated.GDIDataTransferProto.DataDownloadResponse
import com.garmin.proto.generated.GDISmartProto
import com.google.protobuf.ByteString

class WatchDeviceXml(private val watch: Watch) : SmartHandler {
    /** How many more requests the watch answers with no file, as while it is busy. */
    @Volatile var busyRequests = 0

    init {
        watch.addProtobufHandler(this)
    }

    fun xml(): ByteArray = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Device>\n" +
        "  <Name>${watch.name}</Name>\n  <UnitId>${watch.unitId}</UnitId>\n" +
        "  <ProductNumber>${watch.productNumber}</ProductNumber>\n" +
        "  <SoftwareVersion>${watch.softwareVersion}</SoftwareVersion>\n</Device>\n").toByteArray()

    override fun handle(request: GDISmartProto.Smart): GDISmartProto.Smart? {
        val message = SmartEnvelopeMapper.unwrapSmart(request) as? DataDownloadRequest ?: return null
        if (message.dataType != DeviceConnectionManager.DEVICE_XML) return null
        val response = DataDownloadResponse.newBuilder()
        synchronized(this) {
            if (busyRequests > 0) {
                busyRequests--
                return SmartEnvelopeMapper.wrapInSmart(response.setTotalSize(0))
            }
        }
        val xml = xml()
        val start = minOf(message.offset, xml.size)
        val end = minOf(start + CHUNK_SIZE, xml.size)
        return SmartEnvelopeMapper.wrapInSmart(response.setTotalSize(xml.size).setPayload(ByteString.copyFrom(xml, start, end - start)))
    }

    companion object {
        const val CHUNK_SIZE = 64
    }
}
