package com.garmin.health

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.garmin.android.deviceinterface.Gdi
import com.garmin.proto.generated.GDICore
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.google.protobuf.MessageLite
import java.util.concurrent.ConcurrentHashMap
import org.slf4j.LoggerFactory

/**
 * Syncs GFDI devices: asks a connected one to sync, connects one that is not, and hands the sync
 * requests a device sends to the settings sync handler set for it.
 */
class GdiSyncAdapter internal constructor() {
    private val handlers = ConcurrentHashMap<String, SettingsSyncHandler>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun isConnected(macAddress: String): Boolean =
        Gdi.getInstance(AbstractGarminHealth.getContext()).deviceRegistry.getDevice(macAddress)?.connection != null

    /** Asks the device to sync; it answers with a sync request of its own. */
    fun requestSync(macAddress: String) {
        Futures.addCallback(DeviceRequestSender.request(macAddress, GDICore.SyncRequest.newBuilder()),
            object : FutureCallback<MessageLite> {
                override fun onSuccess(result: MessageLite) = Unit

                override fun onFailure(t: Throwable) {
                    LOG.warn("Sync request to $macAddress failed", t)
                }
            }, MoreExecutors.directExecutor())
    }

    fun connect(macAddress: String, unitId: Long) {
        LOG.debug("Connecting $macAddress (unit $unitId) to sync")
        Gdi.getInstance(AbstractGarminHealth.getContext()).connect(macAddress)
    }

    /** The device's sync requests go to handler from now on. */
    fun setSettingsSyncHandler(macAddress: String, handler: SettingsSyncHandler) {
        handlers[macAddress] = handler
    }

    /**
     * A sync request from the device: it is broadcast, then handed to the device's handler on the
     * main thread.
     */
    internal fun onSyncRequest(deviceInfo: DeviceInfo, request: GDICore.SyncRequest) {
        val option = SyncOption.values().getOrElse(request.option) { SyncOption.NORMAL }
        val mask = request.downloadBitMask
        val fileTypes = (0 until 64).filter { mask shr it and 1L != 0L }.toMutableSet()
        val context = AbstractGarminHealth.getContext()
        context.sendBroadcast(Intent(ACTION_ON_SYNC_REQUEST_MESSAGE_RECEIVED).setPackage(context.packageName)
            .putExtra(EXTRA_REMOTE_DEVICE_MAC_ADDRESS, deviceInfo.connectionId)
            .putExtra(EXTRA_SYNC_REQUEST_OPTION, option.name)
            .putExtra(EXTRA_DOWNLOAD_BIT_MASK, mask))
        mainHandler.post { handlers[deviceInfo.connectionId]?.onSyncRequest(deviceInfo, option, fileTypes, null) }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger("GDI#GdiSyncAdapter")
        const val ACTION_ON_SYNC_REQUEST_MESSAGE_RECEIVED = "com.garmin.android.gdi.ACTION_ON_SYNC_REQUEST_MESSAGE_RECEIVED"
        const val EXTRA_REMOTE_DEVICE_MAC_ADDRESS = "com.garmin.android.gdi.EXTRA_REMOTE_DEVICE_MAC_ADDRESS"
        const val EXTRA_SYNC_REQUEST_OPTION = "com.garmin.android.gdi.EXTRA_SYNC_REQUEST_OPTION"
        const val EXTRA_DOWNLOAD_BIT_MASK = "com.garmin.android.gdi.EXTRA_DOWNLOAD_BIT_MASK"
    }
}
