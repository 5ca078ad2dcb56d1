/*
 * Wraps single protobuf request, response and notification messages in a GDISmartProto.Smart
 * envelope, unwraps them again, and sorts a few of them into transfer kinds. wrapInSmart picks a
 * service message and a Smart extension from the exact runtime class of the builder it is given.
 * unwrapSmart walks the same extensions the other way and returns the one inner message it finds.
 * registerExtensions adds those same extensions to an ExtensionRegistryLite, and a Smart parsed
 * from bytes only exposes them to unwrapSmart if that registry was used for the parse.
 * getTransferType then maps an unwrapped message to a TransferType, and the object itself holds no
 * state between calls.
 */
package com.garmin.health

import com.garmin.proto.generated.GDIConnectIQInstalledApps
import com.garmin.proto.generated.GDIConnectIQInstalledAppsExtension
import com.garmin.proto.generated.GDICore
import com.garmin.proto.generated.GDICoreExtension
import com.garmin.proto.generated.GDIDataTransferExtension
import com.garmin.proto.generated.GDIDataTransferProto
import com.garmin.proto.generated.GDIDeviceStatus
import com.garmin.proto.generated.GDIDeviceStatusExtension
import com.garmin.proto.generated.GDIHSAData
import com.garmin.proto.generated.GDIHSADataExtension
import com.garmin.proto.generated.GDISimpleSetup
import com.garmin.proto.generated.GDISimpleSetupExtension
import com.garmin.proto.generated.GDISmartProto
import com.google.protobuf.ExtensionRegistryLite
import com.google.protobuf.MessageLite

@Suppress("TooManyFunctions")
object SmartEnvelopeMapper {
  /**
   * Builds a new Smart around one message builder by matching the builder's exact class against
   * each known message type. On a match it casts to that builder type, sets it as the only field
   * of a new service message, and attaches that service as one extension on a new Smart. Any other
   * builder returns null, including a subclass, a built message rather than a builder, or a
   * service builder. For example, GDIDataTransferProto.DataUploadRequest.newBuilder() gives a
   * Smart whose dataTransferService has only dataUploadRequest set, and unwrapSmart on that Smart
   * returns the built DataUploadRequest.
   */
  fun wrapInSmart(lowestMessage: MessageLite.Builder): GDISmartProto.Smart? {
    // The subject is a Class object, and each branch compares it by equality with the class of a
    // freshly made builder. Branch conditions are evaluated top to bottom until one matches, so a
    // type near the end allocates one throwaway builder for every branch above it.
    return when (lowestMessage.javaClass) {
      // Core group: SyncRequest and SyncResponse are carried in CoreService under the
      // GDICoreExtension.coreService key, which is the first key unwrapSmart checks.
      GDICore.SyncRequest.newBuilder().javaClass -> {
        // A new Smart builder is made on every call, so no envelope content carries over from one
        // call to the next.
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val coreCoreServiceBuilder = GDICore.CoreService.newBuilder()
        // This cast cannot fail, because the branch condition has already matched this exact
        // builder class.
        coreCoreServiceBuilder.setSyncRequest(lowestMessage as GDICore.SyncRequest.Builder)
        // The extension key must be the one unwrapSmart tests with hasExtension, or the wrapped
        // message could not be found again.
        smartBuilder.setExtension(GDICoreExtension.coreService, coreCoreServiceBuilder.build())
        smartBuilder.build()
      }
      // Same steps as the request branch, but the builder goes into the syncResponse field, which
      // unwrapSmart checks before syncRequest.
      GDICore.SyncResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val coreCoreServiceBuilder = GDICore.CoreService.newBuilder()
        coreCoreServiceBuilder.setSyncResponse(lowestMessage as GDICore.SyncResponse.Builder)
        smartBuilder.setExtension(GDICoreExtension.coreService, coreCoreServiceBuilder.build())
        smartBuilder.build()
      }
      // Device status group: the three battery status messages share one DeviceStatusService under
      // the deviceStatusService extension.
      GDIDeviceStatus.RemoteDeviceBatteryStatusRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val deviceStatusService = GDIDeviceStatus.DeviceStatusService.newBuilder()
        // Only this one field is set on the new service builder, so unwrapSmart finds exactly this
        // message whatever order it checks the fields in.
        deviceStatusService.setRemoteDeviceBatteryStatusRequest(lowestMessage as GDIDeviceStatus.RemoteDeviceBatteryStatusRequest.Builder)
        smartBuilder.setExtension(GDIDeviceStatusExtension.deviceStatusService, deviceStatusService.build())
        smartBuilder.build()
      }
      // Notification branch: the service field name matches the message type name, so unwrapSmart
      // reads it through remoteDeviceBatteryStatusChangedNotification.
      GDIDeviceStatus.RemoteDeviceBatteryStatusChangedNotification.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val deviceStatusService = GDIDeviceStatus.DeviceStatusService.newBuilder()
        deviceStatusService.setRemoteDeviceBatteryStatusChangedNotification(lowestMessage as GDIDeviceStatus.RemoteDeviceBatteryStatusChangedNotification.Builder)
        smartBuilder.setExtension(GDIDeviceStatusExtension.deviceStatusService, deviceStatusService.build())
        smartBuilder.build()
      }
      GDIDeviceStatus.RemoteDeviceBatteryStatusResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val deviceStatusService = GDIDeviceStatus.DeviceStatusService.newBuilder()
        deviceStatusService.setRemoteDeviceBatteryStatusResponse(lowestMessage as GDIDeviceStatus.RemoteDeviceBatteryStatusResponse.Builder)
        smartBuilder.setExtension(GDIDeviceStatusExtension.deviceStatusService, deviceStatusService.build())
        smartBuilder.build()
      }
      // ConnectIQ installed-apps group: eight launch, list, delete and update messages go into
      // ConnectIQInstalledAppsService under connectIqInstalledAppsService.
      GDIConnectIQInstalledApps.LaunchAppRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val iqInstalledAppsService = GDIConnectIQInstalledApps.ConnectIQInstalledAppsService.newBuilder()
        iqInstalledAppsService.setLaunchAppRequest(lowestMessage as GDIConnectIQInstalledApps.LaunchAppRequest.Builder)
        // The extension key is spelled connectIqInstalledAppsService, with lower-case "q";
        // registerExtensions and unwrapSmart use the same key.
        smartBuilder.setExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService, iqInstalledAppsService.build())
        smartBuilder.build()
      }
      GDIConnectIQInstalledApps.LaunchAppResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val iqInstalledAppsService = GDIConnectIQInstalledApps.ConnectIQInstalledAppsService.newBuilder()
        iqInstalledAppsService.setLaunchAppResponse(lowestMessage as GDIConnectIQInstalledApps.LaunchAppResponse.Builder)
        smartBuilder.setExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService, iqInstalledAppsService.build())
        smartBuilder.build()
      }
      // The field on the service is getInstalledAppsRequest, so its Kotlin property in unwrapSmart
      // also reads getInstalledAppsRequest.
      GDIConnectIQInstalledApps.GetInstalledAppsRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val iqInstalledAppsService = GDIConnectIQInstalledApps.ConnectIQInstalledAppsService.newBuilder()
        iqInstalledAppsService.setGetInstalledAppsRequest(lowestMessage as GDIConnectIQInstalledApps.GetInstalledAppsRequest.Builder)
        smartBuilder.setExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService, iqInstalledAppsService.build())
        smartBuilder.build()
      }
      GDIConnectIQInstalledApps.GetInstalledAppsResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val iqInstalledAppsService = GDIConnectIQInstalledApps.ConnectIQInstalledAppsService.newBuilder()
        iqInstalledAppsService.setGetInstalledAppsResponse(lowestMessage as GDIConnectIQInstalledApps.GetInstalledAppsResponse.Builder)
        smartBuilder.setExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService, iqInstalledAppsService.build())
        smartBuilder.build()
      }
      GDIConnectIQInstalledApps.DeleteAppRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val iqInstalledAppsService = GDIConnectIQInstalledApps.ConnectIQInstalledAppsService.newBuilder()
        iqInstalledAppsService.setDeleteAppRequest(lowestMessage as GDIConnectIQInstalledApps.DeleteAppRequest.Builder)
        smartBuilder.setExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService, iqInstalledAppsService.build())
        smartBuilder.build()
      }
      GDIConnectIQInstalledApps.DeleteAppResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val iqInstalledAppsService = GDIConnectIQInstalledApps.ConnectIQInstalledAppsService.newBuilder()
        iqInstalledAppsService.setDeleteAppResponse(lowestMessage as GDIConnectIQInstalledApps.DeleteAppResponse.Builder)
        smartBuilder.setExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService, iqInstalledAppsService.build())
        smartBuilder.build()
      }
      // The message type is UpdateInstalledAppsRequest (plural), but the service setter is
      // setUpdateInstalledAppRequest (singular). unwrapSmart reads the message back through the
      // matching updateInstalledAppRequest property.
      GDIConnectIQInstalledApps.UpdateInstalledAppsRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val iqInstalledAppsService = GDIConnectIQInstalledApps.ConnectIQInstalledAppsService.newBuilder()
        iqInstalledAppsService.setUpdateInstalledAppRequest(lowestMessage as GDIConnectIQInstalledApps.UpdateInstalledAppsRequest.Builder)
        smartBuilder.setExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService, iqInstalledAppsService.build())
        smartBuilder.build()
      }
      // Same naming split as the request branch: UpdateInstalledAppsResponse is stored through
      // setUpdateInstalledAppResponse.
      GDIConnectIQInstalledApps.UpdateInstalledAppsResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val iqInstalledAppsService = GDIConnectIQInstalledApps.ConnectIQInstalledAppsService.newBuilder()
        iqInstalledAppsService.setUpdateInstalledAppResponse(lowestMessage as GDIConnectIQInstalledApps.UpdateInstalledAppsResponse.Builder)
        smartBuilder.setExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService, iqInstalledAppsService.build())
        smartBuilder.build()
      }
      // HSA data group: ten messages go into HSADataService under hsaDataService. The notification
      // here is stored in the field hsaFileXferNtfctn, and getTransferType later maps it to
      // FILE_TRANSFER_NOTIFICATION.
      GDIHSAData.HSAFileXferNotification.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val hsaDataService = GDIHSAData.HSADataService.newBuilder()
        hsaDataService.setHsaFileXferNtfctn(lowestMessage as GDIHSAData.HSAFileXferNotification.Builder)
        smartBuilder.setExtension(GDIHSADataExtension.hsaDataService, hsaDataService.build())
        smartBuilder.build()
      }
      GDIHSAData.HSAFileXferRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val hsaDataService = GDIHSAData.HSADataService.newBuilder()
        hsaDataService.setHsaFileXferRequest(lowestMessage as GDIHSAData.HSAFileXferRequest.Builder)
        smartBuilder.setExtension(GDIHSADataExtension.hsaDataService, hsaDataService.build())
        smartBuilder.build()
      }
      GDIHSAData.HSAFeaturesRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val hsaDataService = GDIHSAData.HSADataService.newBuilder()
        hsaDataService.setHsaFeaturesRequest(lowestMessage as GDIHSAData.HSAFeaturesRequest.Builder)
        smartBuilder.setExtension(GDIHSADataExtension.hsaDataService, hsaDataService.build())
        smartBuilder.build()
      }
      GDIHSAData.HSAFeaturesResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val hsaDataService = GDIHSAData.HSADataService.newBuilder()
        hsaDataService.setHsaFeaturesResponse(lowestMessage as GDIHSAData.HSAFeaturesResponse.Builder)
        smartBuilder.setExtension(GDIHSADataExtension.hsaDataService, hsaDataService.build())
        smartBuilder.build()
      }
      // The compression request and response pair follow the same steps as the other HSA branches;
      // only the service setter differs.
      GDIHSAData.HSAFitFileCompressionRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val hsaDataService = GDIHSAData.HSADataService.newBuilder()
        hsaDataService.setHsaFitFileCompressionRequest(lowestMessage as GDIHSAData.HSAFitFileCompressionRequest.Builder)
        smartBuilder.setExtension(GDIHSADataExtension.hsaDataService, hsaDataService.build())
        smartBuilder.build()
      }
      GDIHSAData.HSAFitFileCompressionResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val hsaDataService = GDIHSAData.HSADataService.newBuilder()
        hsaDataService.setHsaFitFileCompressionResponse(lowestMessage as GDIHSAData.HSAFitFileCompressionResponse.Builder)
        smartBuilder.setExtension(GDIHSADataExtension.hsaDataService, hsaDataService.build())
        smartBuilder.build()
      }
      // The capability and config branches below follow the same steps. Each one sets only its own
      // field on a new HSADataService.
      GDIHSAData.HSAFitLogCapabilitiesRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val hsaDataService = GDIHSAData.HSADataService.newBuilder()
        hsaDataService.setHsaFitLogCapabilitiesRequest(lowestMessage as GDIHSAData.HSAFitLogCapabilitiesRequest.Builder)
        smartBuilder.setExtension(GDIHSADataExtension.hsaDataService, hsaDataService.build())
        smartBuilder.build()
      }
      GDIHSAData.HSAFitLogCapabilitiesResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val hsaDataService = GDIHSAData.HSADataService.newBuilder()
        hsaDataService.setHsaFitLogCapabilitiesResponse(lowestMessage as GDIHSAData.HSAFitLogCapabilitiesResponse.Builder)
        smartBuilder.setExtension(GDIHSADataExtension.hsaDataService, hsaDataService.build())
        smartBuilder.build()
      }
      GDIHSAData.HSAFitLogConfigRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val hsaDataService = GDIHSAData.HSADataService.newBuilder()
        hsaDataService.setHsaFitLogConfigRequest(lowestMessage as GDIHSAData.HSAFitLogConfigRequest.Builder)
        smartBuilder.setExtension(GDIHSADataExtension.hsaDataService, hsaDataService.build())
        smartBuilder.build()
      }
      GDIHSAData.HSAFitLogConfigResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val hsaDataService = GDIHSAData.HSADataService.newBuilder()
        hsaDataService.setHsaFitLogConfigResponse(lowestMessage as GDIHSAData.HSAFitLogConfigResponse.Builder)
        smartBuilder.setExtension(GDIHSADataExtension.hsaDataService, hsaDataService.build())
        smartBuilder.build()
      }
      // Data transfer group: seven download, upload and initiate messages go into
      // DataTransferService under dataTransferService. Of these, only DataDownloadRequest,
      // DataUploadRequest and DataUploadCanceledNotification map to a transfer type other than
      // UNKNOWN.
      GDIDataTransferProto.DataDownloadRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val dataTransferService = GDIDataTransferProto.DataTransferService.newBuilder()
        dataTransferService.setDataDownloadRequest(lowestMessage as GDIDataTransferProto.DataDownloadRequest.Builder)
        smartBuilder.setExtension(GDIDataTransferExtension.dataTransferService, dataTransferService.build())
        smartBuilder.build()
      }
      GDIDataTransferProto.DataDownloadResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val dataTransferService = GDIDataTransferProto.DataTransferService.newBuilder()
        dataTransferService.setDataDownloadResponse(lowestMessage as GDIDataTransferProto.DataDownloadResponse.Builder)
        smartBuilder.setExtension(GDIDataTransferExtension.dataTransferService, dataTransferService.build())
        smartBuilder.build()
      }
      // The cancel notification is wrapped like any other message. getTransferType treats its
      // unwrapped form as CANCEL_REQUEST.
      GDIDataTransferProto.DataUploadCanceledNotification.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val dataTransferService = GDIDataTransferProto.DataTransferService.newBuilder()
        dataTransferService.setDataUploadCanceledNotification(lowestMessage as GDIDataTransferProto.DataUploadCanceledNotification.Builder)
        smartBuilder.setExtension(GDIDataTransferExtension.dataTransferService, dataTransferService.build())
        smartBuilder.build()
      }
      GDIDataTransferProto.DataUploadRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val dataTransferService = GDIDataTransferProto.DataTransferService.newBuilder()
        dataTransferService.setDataUploadRequest(lowestMessage as GDIDataTransferProto.DataUploadRequest.Builder)
        smartBuilder.setExtension(GDIDataTransferExtension.dataTransferService, dataTransferService.build())
        smartBuilder.build()
      }
      GDIDataTransferProto.DataUploadResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val dataTransferService = GDIDataTransferProto.DataTransferService.newBuilder()
        dataTransferService.setDataUploadResponse(lowestMessage as GDIDataTransferProto.DataUploadResponse.Builder)
        smartBuilder.setExtension(GDIDataTransferExtension.dataTransferService, dataTransferService.build())
        smartBuilder.build()
      }
      // The initiate-upload request and response use their own service fields, separate from
      // dataUploadRequest and dataUploadResponse.
      GDIDataTransferProto.InitiateDataUploadRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val dataTransferService = GDIDataTransferProto.DataTransferService.newBuilder()
        dataTransferService.setInitiateDataUploadRequest(lowestMessage as GDIDataTransferProto.InitiateDataUploadRequest.Builder)
        smartBuilder.setExtension(GDIDataTransferExtension.dataTransferService, dataTransferService.build())
        smartBuilder.build()
      }
      GDIDataTransferProto.InitiateDataUploadResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val dataTransferService = GDIDataTransferProto.DataTransferService.newBuilder()
        dataTransferService.setInitiateDataUploadResponse(lowestMessage as GDIDataTransferProto.InitiateDataUploadResponse.Builder)
        smartBuilder.setExtension(GDIDataTransferExtension.dataTransferService, dataTransferService.build())
        smartBuilder.build()
      }
      GDICore.SyncRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val coreCoreServiceBuilder = GDICore.CoreService.newBuilder()
        coreCoreServiceBuilder.setSyncRequest(lowestMessage as GDICore.SyncRequest.Builder)
        smartBuilder.setExtension(GDICoreExtension.coreService, coreCoreServiceBuilder.build())
        smartBuilder.build()
      }
      GDICore.SyncResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val coreCoreServiceBuilder = GDICore.CoreService.newBuilder()
        coreCoreServiceBuilder.setSyncResponse(lowestMessage as GDICore.SyncResponse.Builder)
        smartBuilder.setExtension(GDICoreExtension.coreService, coreCoreServiceBuilder.build())
        smartBuilder.build()
      }
      // Simple setup group: four messages go into SimpleSetupService under simpleSetupService. The
      // message types say SupportedFeaturesList while the setters say SupportedFeatureList.
      GDISimpleSetup.SupportedFeaturesListRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val simpleSetupService = GDISimpleSetup.SimpleSetupService.newBuilder()
        simpleSetupService.setSupportedFeatureListRequest(lowestMessage as GDISimpleSetup.SupportedFeaturesListRequest.Builder)
        smartBuilder.setExtension(GDISimpleSetupExtension.simpleSetupService, simpleSetupService.build())
        smartBuilder.build()
      }
      GDISimpleSetup.SupportedFeaturesListResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val simpleSetupService = GDISimpleSetup.SimpleSetupService.newBuilder()
        simpleSetupService.setSupportedFeatureListResponse(lowestMessage as GDISimpleSetup.SupportedFeaturesListResponse.Builder)
        smartBuilder.setExtension(GDISimpleSetupExtension.simpleSetupService, simpleSetupService.build())
        smartBuilder.build()
      }
      // The alternate mode request and response follow the same steps, set through
      // setAlternateModeRequest and setAlternateModeResponse.
      GDISimpleSetup.AlternateModeRequest.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val simpleSetupService = GDISimpleSetup.SimpleSetupService.newBuilder()
        simpleSetupService.setAlternateModeRequest(lowestMessage as GDISimpleSetup.AlternateModeRequest.Builder)
        smartBuilder.setExtension(GDISimpleSetupExtension.simpleSetupService, simpleSetupService.build())
        smartBuilder.build()
      }
      // This is the last matching branch. A builder of any type not listed above falls through to
      // the null branch, so callers must handle a null envelope.
      GDISimpleSetup.AlternateModeResponse.newBuilder().javaClass -> {
        val smartBuilder = GDISmartProto.Smart.newBuilder()
        val simpleSetupService = GDISimpleSetup.SimpleSetupService.newBuilder()
        simpleSetupService.setAlternateModeResponse(lowestMessage as GDISimpleSetup.AlternateModeResponse.Builder)
        smartBuilder.setExtension(GDISimpleSetupExtension.simpleSetupService, simpleSetupService.build())
        smartBuilder.build()
      }
      else -> null
    }
  }

  /**
   * Returns the one message carried inside a Smart, or null. It checks six extensions in a fixed
   * order: core, device status, ConnectIQ installed apps, HSA data, data transfer, simple setup.
   * It returns from the first extension that is present, testing that service's fields in the
   * listed order and giving back the built message for the first field set. If that service has
   * none of the listed fields set, the result is null and later extensions are never looked at.
   * For example, a Smart holding only hsaDataService with hsaFileXferNtfctn set fails the first
   * three extension checks, fails hasHsaFeaturesRequest and hasHsaFeaturesResponse, and then
   * returns the HSAFileXferNotification.
   */
  fun unwrapSmart(smart: GDISmartProto.Smart?): MessageLite? {
    // The block runs only for a non-null Smart. Because run is inline, each return inside it
    // leaves unwrapSmart itself, not just the block.
    smart?.run {
      // With the lite runtime, an extension not in the registry used at parse time stays as an
      // unknown field, so hasExtension is false here. Without registerExtensions, a parsed
      // envelope falls through to null.
      if (smart.hasExtension(GDICoreExtension.coreService)) return when {
        // The response is checked before the request. Every arm calls getExtension again for the
        // same key and reads the same service message each time.
        smart.getExtension(GDICoreExtension.coreService).hasSyncResponse() -> smart.getExtension(GDICoreExtension.coreService).syncResponse
        smart.getExtension(GDICoreExtension.coreService).hasSyncRequest() -> smart.getExtension(GDICoreExtension.coreService).syncRequest
        else -> null
      }
      // If more than one of these fields were set, the changed notification would win over the
      // request and the response, because it is tested first.
      if (smart.hasExtension(GDIDeviceStatusExtension.deviceStatusService)) return when {
        smart.getExtension(GDIDeviceStatusExtension.deviceStatusService).hasRemoteDeviceBatteryStatusChangedNotification() -> smart.getExtension(GDIDeviceStatusExtension.deviceStatusService).remoteDeviceBatteryStatusChangedNotification
        smart.getExtension(GDIDeviceStatusExtension.deviceStatusService).hasRemoteDeviceBatteryStatusRequest() -> smart.getExtension(GDIDeviceStatusExtension.deviceStatusService).remoteDeviceBatteryStatusRequest
        smart.getExtension(GDIDeviceStatusExtension.deviceStatusService).hasRemoteDeviceBatteryStatusResponse() -> smart.getExtension(GDIDeviceStatusExtension.deviceStatusService).remoteDeviceBatteryStatusResponse
        else -> null
      }
      // The field test order here differs from the branch order in wrapInSmart. That only matters
      // if a service carries more than one field, which wrapInSmart never produces.
      if (smart.hasExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService)) return when {
        smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).hasLaunchAppRequest() -> smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).launchAppRequest
        smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).hasLaunchAppResponse() -> smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).launchAppResponse
        smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).hasGetInstalledAppsRequest() -> smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).getInstalledAppsRequest
        smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).hasGetInstalledAppsResponse() -> smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).getInstalledAppsResponse
        smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).hasUpdateInstalledAppRequest() -> smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).updateInstalledAppRequest
        smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).hasUpdateInstalledAppResponse() -> smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).updateInstalledAppResponse
        smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).hasDeleteAppRequest() -> smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).deleteAppRequest
        smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).hasDeleteAppResponse() -> smart.getExtension(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService).deleteAppResponse
        else -> null
      }
      // Features messages are tested first, then file transfer, fit log capabilities, fit log
      // config and fit file compression; this differs from wrapInSmart's order.
      if (smart.hasExtension(GDIHSADataExtension.hsaDataService)) return when {
        smart.getExtension(GDIHSADataExtension.hsaDataService).hasHsaFeaturesRequest() -> smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hsaFeaturesRequest
        smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hasHsaFeaturesResponse() -> smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hsaFeaturesResponse
        // The notification field is read as hsaFileXferNtfctn, the same shortened name that
        // wrapInSmart sets through setHsaFileXferNtfctn.
        smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hasHsaFileXferNtfctn() -> smart.getExtension(GDIHSADataExtension.hsaDataService).hsaFileXferNtfctn
        smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hasHsaFileXferRequest() -> smart.getExtension(GDIHSADataExtension.hsaDataService).hsaFileXferRequest
        smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hasHsaFitLogCapabilitiesRequest() -> smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hsaFitLogCapabilitiesRequest
        smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hasHsaFitLogCapabilitiesResponse() -> smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hsaFitLogCapabilitiesResponse
        smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hasHsaFitLogConfigRequest() -> smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hsaFitLogConfigRequest
        smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hasHsaFitLogConfigResponse() -> smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hsaFitLogConfigResponse
        smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hasHsaFitFileCompressionRequest() -> smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hsaFitFileCompressionRequest
        smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hasHsaFitFileCompressionResponse() -> smart.getExtension(
          GDIHSADataExtension.hsaDataService
        ).hsaFitFileCompressionResponse
        else -> null
      }
      // The data transfer fields are tested in the same order wrapInSmart lists them: download
      // request and response, cancel notification, upload request and response, then initiate
      // upload.
      if (smart.hasExtension(GDIDataTransferExtension.dataTransferService)) return when {
        smart.getExtension(
          GDIDataTransferExtension.dataTransferService
        ).hasDataDownloadRequest() -> smart.getExtension(GDIDataTransferExtension.dataTransferService).dataDownloadRequest
        smart.getExtension(
          GDIDataTransferExtension.dataTransferService
        ).hasDataDownloadResponse() -> smart.getExtension(GDIDataTransferExtension.dataTransferService).dataDownloadResponse
        // A cancel notification is returned as DataUploadCanceledNotification, the exact class
        // that getTransferType maps to CANCEL_REQUEST.
        smart.getExtension(GDIDataTransferExtension.dataTransferService)
          .hasDataUploadCanceledNotification() -> smart.getExtension(GDIDataTransferExtension.dataTransferService)
          .dataUploadCanceledNotification
        smart.getExtension(GDIDataTransferExtension.dataTransferService).hasDataUploadRequest() -> smart.getExtension(GDIDataTransferExtension.dataTransferService).dataUploadRequest
        smart.getExtension(
          GDIDataTransferExtension.dataTransferService
        ).hasDataUploadResponse() -> smart.getExtension(GDIDataTransferExtension.dataTransferService).dataUploadResponse
        smart.getExtension(GDIDataTransferExtension.dataTransferService)
          .hasInitiateDataUploadRequest() -> smart.getExtension(GDIDataTransferExtension.dataTransferService).initiateDataUploadRequest
        smart.getExtension(GDIDataTransferExtension.dataTransferService).hasInitiateDataUploadResponse() ->
          smart.getExtension(
            GDIDataTransferExtension.dataTransferService
          ).initiateDataUploadResponse
        else -> null
      }
      // The alternate mode fields are tested before the supported feature list fields, the reverse
      // of the order in wrapInSmart.
      if (smart.hasExtension(GDISimpleSetupExtension.simpleSetupService)) return when {
        smart.getExtension(GDISimpleSetupExtension.simpleSetupService).hasAlternateModeRequest() -> smart.getExtension(
          GDISimpleSetupExtension.simpleSetupService
        ).alternateModeRequest
        smart.getExtension(
          GDISimpleSetupExtension.simpleSetupService
        ).hasAlternateModeResponse() -> smart.getExtension(GDISimpleSetupExtension.simpleSetupService).alternateModeResponse
        smart.getExtension(
          GDISimpleSetupExtension.simpleSetupService
        ).hasSupportedFeatureListRequest() -> smart.getExtension(GDISimpleSetupExtension.simpleSetupService).supportedFeatureListRequest
        smart.getExtension(GDISimpleSetupExtension.simpleSetupService).hasSupportedFeatureListResponse() ->
          smart.getExtension(
            GDISimpleSetupExtension.simpleSetupService
          ).supportedFeatureListResponse
        else -> null
      }
    }
    // Reached for a null Smart, or for one that carries none of the six extensions, such as a
    // Smart built with no extension set.
    return null
  }

  /**
   * Maps a message to a TransferType by comparing its exact class with the class of four default
   * instances. Only HSAFileXferNotification, DataUploadRequest, DataDownloadRequest and
   * DataUploadCanceledNotification get their own values. Responses, every other message, a builder
   * and null all give UNKNOWN. It fits the output of unwrapSmart, which returns built messages,
   * not the builders that wrapInSmart takes.
   */
  fun getTransferType(message: MessageLite?): TransferType {
    // A null message leaves messageClass null. Null equals none of the branch classes, so the else
    // branch returns UNKNOWN rather than throwing.
    val messageClass = message?.javaClass

    // The comparison is by class equality, so only messages of exactly these generated classes
    // match; the message's field contents play no part.
    return when (messageClass) {
      GDIHSAData.HSAFileXferNotification.getDefaultInstance().javaClass -> TransferType.FILE_TRANSFER_NOTIFICATION
      GDIDataTransferProto.DataUploadRequest.getDefaultInstance().javaClass -> TransferType.UPLOAD_REQUEST
      GDIDataTransferProto.DataDownloadRequest.getDefaultInstance().javaClass -> TransferType.DOWNLOAD_REQUEST
      GDIDataTransferProto.DataUploadCanceledNotification.getDefaultInstance().javaClass -> TransferType.CANCEL_REQUEST
      else -> TransferType.UNKNOWN
    }
  }

  /**
   * The result of getTransferType: one value for each of the four matched message classes, plus
   * UNKNOWN for everything else.
   */
  enum class TransferType {
    FILE_TRANSFER_NOTIFICATION,
    UPLOAD_REQUEST,
    DOWNLOAD_REQUEST,
    CANCEL_REQUEST,
    UNKNOWN
  }

  /**
   * Adds all six Smart extensions that wrapInSmart writes and unwrapSmart reads to the given
   * registry. The registry must be passed to the parse of Smart bytes; otherwise those extensions
   * stay unknown fields and unwrapSmart returns null. A new service extension would need an add
   * here as well as branches in both wrap and unwrap.
   */
  fun registerExtensions(extensionRegistry: ExtensionRegistryLite) {
    // run makes the registry the receiver, so each add below registers one extension on it.
    extensionRegistry.run {
      add(GDICoreExtension.coreService)
      add(GDISimpleSetupExtension.simpleSetupService)
      add(GDIDataTransferExtension.dataTransferService)
      add(GDIHSADataExtension.hsaDataService)
      add(GDIConnectIQInstalledAppsExtension.connectIqInstalledAppsService)
      add(GDIDeviceStatusExtension.deviceStatusService)
    }
  }
}
