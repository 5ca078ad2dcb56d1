/*
 * Checks that SmartEnvelopeMapper wraps every listed protobuf builder in a Smart envelope and
 * unwraps the serialized envelope back into an equal message. The builders list names each message
 * the mapper must handle. transferTypes names the only messages expected to have a transfer type
 * other than UNKNOWN. Parsing uses a registry that holds the mapper's extensions. The same bytes
 * parsed without that registry must unwrap to null, because the service extensions then stay
 * unrecognized. A second test shows that a type outside the list cannot be wrapped. It also shows
 * that an envelope whose first present service has none of the listed fields unwraps to null.
 */
package com.garmin.health

import com.garmin.health.SmartEnvelopeMapper.TransferType
import com.garmin.proto.generated.GDIConnectIQInstalledApps as Ciq
import com.garmin.proto.generated.GDICore
import com.garmin.proto.generated.GDICoreExtension
import com.garmin.proto.generated.GDIDataTransferExtension
import com.garmin.proto.generated.GDIDataTransferProto as Dt
import com.garmin.proto.generated.GDIDeviceStatus as Ds
import com.garmin.proto.generated.GDIHSAData as Hsa
import com.garmin.proto.generated.GDISimpleSetup as Ss
import com.garmin.proto.generated.GDISmartProto
import com.google.protobuf.ExtensionRegistryLite
import com.google.protobuf.MessageLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SmartEnvelopeMapperTest {
  /**
   * registerExtensions fills this registry, and every parse meant to see the service extensions
   * must pass it.
   */
  private val registry = ExtensionRegistryLite.newInstance().also { SmartEnvelopeMapper.registerExtensions(it) }

  /**
   * Fills type, interval and state so that the two config messages below carry a nested config
   * through the round trip.
   */
  private fun config(state: Boolean) = Hsa.HSAFitLogConfig.newBuilder()
    .setType(Hsa.HSAFitLogConfig.LoggingType.SPO2).setProcessingInterval(60).setState(state)

  /**
   * Builders are compared after build(), so the expected message is whatever each builder holds
   * here; most are empty, and only the config request and response set fields.
   */
  private val builders: List<MessageLite.Builder> = listOf(
    GDICore.SyncRequest.newBuilder(), GDICore.SyncResponse.newBuilder(),
    Ds.RemoteDeviceBatteryStatusRequest.newBuilder(), Ds.RemoteDeviceBatteryStatusResponse.newBuilder(),
    Ds.RemoteDeviceBatteryStatusChangedNotification.newBuilder(),
    Ciq.LaunchAppRequest.newBuilder(), Ciq.LaunchAppResponse.newBuilder(),
    Ciq.GetInstalledAppsRequest.newBuilder(), Ciq.GetInstalledAppsResponse.newBuilder(),
    Ciq.DeleteAppRequest.newBuilder(), Ciq.DeleteAppResponse.newBuilder(),
    Ciq.UpdateInstalledAppsRequest.newBuilder(), Ciq.UpdateInstalledAppsResponse.newBuilder(),
    Hsa.HSAFileXferNotification.newBuilder(), Hsa.HSAFileXferRequest.newBuilder(),
    Hsa.HSAFeaturesRequest.newBuilder(), Hsa.HSAFeaturesResponse.newBuilder(),
    Hsa.HSAFitFileCompressionRequest.newBuilder(), Hsa.HSAFitFileCompressionResponse.newBuilder(),
    Hsa.HSAFitLogCapabilitiesRequest.newBuilder(), Hsa.HSAFitLogCapabilitiesResponse.newBuilder(),
    Hsa.HSAFitLogConfigRequest.newBuilder().setConfig(config(false)),
    Hsa.HSAFitLogConfigResponse.newBuilder().setStatus(Hsa.HSAFitLogConfigResponse.Status.OK).setConfig(config(true)),
    Dt.DataDownloadRequest.newBuilder(), Dt.DataDownloadResponse.newBuilder(),
    Dt.DataUploadCanceledNotification.newBuilder(), Dt.DataUploadRequest.newBuilder(),
    Dt.DataUploadResponse.newBuilder(), Dt.InitiateDataUploadRequest.newBuilder(),
    Dt.InitiateDataUploadResponse.newBuilder(),
    Ss.SupportedFeaturesListRequest.newBuilder(), Ss.SupportedFeaturesListResponse.newBuilder(),
    Ss.AlternateModeRequest.newBuilder(), Ss.AlternateModeResponse.newBuilder(),
  )

  /**
   * Messages missing from this map are expected to map to TransferType.UNKNOWN.
   */
  private val transferTypes: Map<Class<*>, TransferType> = mapOf(
    Hsa.HSAFileXferNotification::class.java to TransferType.FILE_TRANSFER_NOTIFICATION,
    Dt.DataUploadRequest::class.java to TransferType.UPLOAD_REQUEST,
    Dt.DataDownloadRequest::class.java to TransferType.DOWNLOAD_REQUEST,
    Dt.DataUploadCanceledNotification::class.java to TransferType.CANCEL_REQUEST,
  )

  @Test
  fun everyListedBuilderRoundTripsThroughSmartBytes() {
    for (builder in builders) {
      // The !! asserts that wrapInSmart returns non-null for every listed builder.
      val bytes = SmartEnvelopeMapper.wrapInSmart(builder)!!.toByteArray()
      val unwrapped = SmartEnvelopeMapper.unwrapSmart(GDISmartProto.Smart.parseFrom(bytes, registry))
      assertEquals(builder.build(), unwrapped)
      // The lookup uses the runtime class of the unwrapped message and falls back to UNKNOWN, so
      // the mapper must classify every message not in the map as UNKNOWN.
      assertEquals(transferTypes[unwrapped!!.javaClass] ?: TransferType.UNKNOWN, SmartEnvelopeMapper.getTransferType(unwrapped))
      // Without the registry the extension bytes are kept only as unknown fields, so unwrapping
      // finds no service and yields null.
      assertNull(SmartEnvelopeMapper.unwrapSmart(GDISmartProto.Smart.parseFrom(bytes)))
    }
  }

  @Test
  fun unlistedBuildersAndEmptyServicesGiveNull() {
    // HSAFitLogConfig only travels nested inside the config messages, so wrapping it on its own
    // yields null.
    assertNull(SmartEnvelopeMapper.wrapInSmart(Hsa.HSAFitLogConfig.newBuilder()))
    // The first present extension decides, even when it holds no listed field.
    val smart = GDISmartProto.Smart.newBuilder()
      .setExtension(GDICoreExtension.coreService, GDICore.CoreService.getDefaultInstance())
      .setExtension(GDIDataTransferExtension.dataTransferService,
        Dt.DataTransferService.newBuilder().setDataUploadRequest(Dt.DataUploadRequest.getDefaultInstance()).build())
      .build()
    // Both extensions are recognized because the registry is used, yet the result is null rather
    // than the DataUploadRequest held by the second service.
    assertNull(SmartEnvelopeMapper.unwrapSmart(GDISmartProto.Smart.parseFrom(smart.toByteArray(), registry)))
  }
}
