/*
 * Pushes a settings file to the device with the given MAC address once, then reports the outcome
 * to an optional listener and callback. startSync registers a broadcast receiver, installs this
 * object as the adapter's settings sync handler, asks the device to sync (connecting first if
 * needed) and arms a 30 s timeout. The adapter then calls onSyncRequest. The first request whose
 * download types lack the settings type pulls a file from the listener and sends it through
 * FileTransferSession, and other requests are acknowledged as successful. Success is reported by a
 * delayed runnable that each new request cancels and re-posts; failures and the timeout report
 * false and unregister the receiver.
 */
package com.garmin.health.settingssync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

import ch.qos.logback.classic.Logger

import com.garmin.android.deviceinterface.CapabilityRegistry
import com.garmin.android.deviceinterface.DeviceState
import com.garmin.function.Consumer
import com.garmin.health.DeviceConnectionManager
import com.garmin.health.DeviceInfo
import com.garmin.health.DeviceSyncSession
import com.garmin.health.FailureReason
import com.garmin.health.FileTransferSession
import com.garmin.health.GdiSyncAdapter
import com.garmin.health.LoggerFactory2
import com.garmin.health.SettingsSyncHandler
import com.garmin.health.SyncFileInfo
import com.garmin.health.SyncFileType
import com.garmin.health.SyncFinishedCallback
import com.garmin.health.SyncOption

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class FirstSettingsSyncHandler(
        private val context: Context,
        private val listener: SettingsSyncListener?,
        private val macAddress: String,
        private val unitId: Long,
        private val syncFinishedCallback: SyncFinishedCallback?)
    : SettingsSyncHandler {

    private val gdiAdapter: GdiSyncAdapter
    /**
     * Set when the first settings transfer begins and never cleared, so at most one settings file
     * is sent per instance, even if that transfer fails.
     */
    private var settingsSent: Boolean = false
    /**
     * Only a false-to-true change registers and only a true-to-false change unregisters, so
     * repeated calls to either method, or an unregister with no prior register, do nothing.
     */
    private val receiverRegistered = AtomicBoolean(false)
    /**
     * Lets startSync run its body only on its first call; later calls return without effect.
     */
    private val syncStarted = AtomicBoolean(false)
    /**
     * Every delayed runnable runs on the main thread, so the timeout and finish reports arrive
     * there.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Fires SYNC_TIMEOUT_MS after startSync unless the receiver removes it when a sync request
     * broadcast arrives; it then takes the failure path.
     */
    private val timeoutRunnable: Runnable = Runnable { notifyFinished() }

    /**
     * Posted by completeSuccessfully and removed at the start of each handleSyncRequest, so a
     * burst of sync requests yields a single success report 5 s after the last one.
     */
    private val finishRunnable: Runnable = Runnable {
        listener?.apply { onSettingsSyncFinished(true) }
        syncFinishedCallback?.apply { onSyncFinished(true) }
    }

    init {

        // The safe cast yields null for any other adapter type, and that case throws, so
        // gdiAdapter is always set once construction succeeds.
        val adapter = DeviceConnectionManager.getAdapter() as? GdiSyncAdapter
        if (adapter != null) {
            gdiAdapter = adapter
        } else {
            LOGGER.error("Unable to find expected gdi adapter")
            throw IllegalArgumentException()
        }
    }

    /**
     * Shared failure path for the timeout, a null file, a missing transfer session and a failed
     * transfer; the listener hears false before the receiver is unregistered, the callback after.
     */
    private fun notifyFinished() {
        listener?.apply { onSettingsSyncFinished(false) }

        unregisterReceiver()
        syncFinishedCallback?.apply { onSyncFinished(false) }
    }

    /**
     * Marks this MAC's sync session, if one is registered, as finished with success immediately,
     * but defers the listener and callback report so a later sync request can cancel and re-post
     * it.
     */
    private fun completeSuccessfully() {

        val sync = CapabilityRegistry.getInstance().getCapability(macAddress, DeviceSyncSession::class.java)
        sync?.let {
            it.finishSync(DeviceState.FINISHED_WITH_SUCCESS)
        }

        // Report the final result after a short delay.
        mainHandler.postDelayed(finishRunnable, FINISH_DELAY_MS)
    }

    fun registerReceiver() {

        if (receiverRegistered.compareAndSet(false, true)) {
            val filter = IntentFilter()
            filter.addAction("com.garmin.android.gdi.ACTION_ON_SYNC_REQUEST_MESSAGE_RECEIVED")
            context.registerReceiver(mSyncReceiver, filter)
        }
    }

    fun startSync() {

        // Receiver and handler are installed before the sync is requested so the device's response
        // reaches this object; the timeout is armed last.
        if (syncStarted.compareAndSet(false, true)) {

            registerReceiver()
            gdiAdapter.setSettingsSyncHandler(macAddress, this)

            // Kick off the sync process by telling GDI to start sync
            requestDeviceSync(macAddress)

            mainHandler.postDelayed(timeoutRunnable, SYNC_TIMEOUT_MS)
        }
    }

    fun unregisterReceiver() {

        if (receiverRegistered.compareAndSet(true, false)) {
            context.unregisterReceiver(mSyncReceiver)
        }
    }

    /**
     * A connected device is asked to sync directly; otherwise a connection using unitId is started
     * instead.
     */
    private fun requestDeviceSync(macAddress: String) {

        // Kick off the sync process by telling GDI to start sync
        if (DeviceConnectionManager.getAdapter().isConnected(macAddress)) {
            DeviceConnectionManager.getAdapter().requestSync(macAddress)
        } else {
            DeviceConnectionManager.getAdapter().connect(macAddress, unitId)
        }
    }

    /**
     * Only the requested download types drive the decision; deviceInfo, option and file are not
     * used.
     */
    override fun onSyncRequest(
            deviceInfo: DeviceInfo,
            option: SyncOption,
            downloadFileTypes: MutableSet<Int>,
            file: SyncFileInfo?) {

        handleSyncRequest(downloadFileTypes)
    }

    private fun handleSyncRequest(downloadFileTypes: MutableSet<Int>) {

        mainHandler.removeCallbacks(finishRunnable)
        LOGGER.debug("handleSyncRequest()")

        // Send the settings file once, on the first sync request that does not ask for settings
        if (!downloadFileTypes.contains(SyncFileType.SETTINGS.typeId()) && !settingsSent) {
            settingsSent = true
            listener?.onSettingsSyncStarted()

            val filename = "0"

            // The listener delivers the file asynchronously through this consumer; with no
            // listener, nothing is requested.
            requestFitFile(object : Consumer<File> {
                override fun accept(file: File?) {

                    // If null, we failed to retrieve the FIT file.
                    if (file == null) {
                        val sync = CapabilityRegistry.getInstance().getCapability(macAddress, DeviceSyncSession::class.java)
                        LOGGER.error("Failed to retrieve settings FIT file")
                        sync?.let {
                            it.finishSync(DeviceState.FINISHED_WITH_FAILURE)
                        }

                        notifyFinished()

                        // If non-null, we successfully got FIT file.  Send it to device.
                    } else {
                        LOGGER.debug("Retrieved settings FIT file")

                        // Captured once so each progress callback can be scaled against the full
                        // file size.
                        val totalSize = file.length()

                        val fileTransferSession = CapabilityRegistry.getInstance().getCapability(macAddress, FileTransferSession::class.java)
                        fileTransferSession?.let {
                            it.transferFile(filename,
                                    file, FT_COMMAND_ID, SETTINGS_FILE_TYPE,
                                    null, 0, false,
                                    object : FileTransferSession.FileTransferListener {

                                        override fun onTransferComplete(itemId: String) {

                                            LOGGER.debug("Sent settings FIT file to device")

                                            // Success is scheduled before the follow-up sync
                                            // request; the resulting onSyncRequest takes the else
                                            // branch because settingsSent is true and re-posts the
                                            // finish runnable.
                                            completeSuccessfully()

                                            requestDeviceSync(macAddress)

                                            // Once the listener has handed a file over, it is
                                            // deleted in each outcome: completed transfer, failed
                                            // transfer, or no transfer session.
                                            file.delete()
                                        }

                                        override fun onTransferFailed(itemId: String, failureReason: FailureReason) {
                                            LOGGER.error("Failed send settings FIT file to device: $failureReason")

                                            val sync = CapabilityRegistry.getInstance().getCapability(macAddress, DeviceSyncSession::class.java)
                                            sync?.let {
                                                it.finishSync(DeviceState.FINISHED_WITH_FAILURE)
                                            }

                                            notifyFinished()

                                            file.delete()
                                        }

                                        override fun onTransferProgress(itemId: String, bytesTransferred: Long) {
                                            // Skips progress for an empty file, which would
                                            // otherwise divide by zero.
                                            if (totalSize > 0) {
                                                listener?.onSettingsProgress(bytesTransferred / totalSize)
                                            }
                                        }
                                    })
                        } ?: run {
                            notifyFinished()
                            file.delete()
                        }
                    }
                }
            })

            // For any other sync request besides probable settings one, let GDI know we acked, and invoke success flow.
        } else {
            // Reached when settings were already sent or when the request itself includes the
            // settings type.
            LOGGER.debug("Acked non-settings sync")
            completeSuccessfully()

            // Re-requests only while the settings file is still pending; once it is sent, the
            // chain of sync requests ends here.
            if (!settingsSent) {
                requestDeviceSync(macAddress)
            }
        }
    }

    /**
     * On a sync request broadcast its only effect is cancelling the timeout; the extras are read
     * just for logging.
     */
    private val mSyncReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // Intents without an action are ignored.
            val action = intent.action ?: return

            when (action) {

                "com.garmin.android.gdi.ACTION_ON_SYNC_REQUEST_MESSAGE_RECEIVED" -> {

                    mainHandler.removeCallbacks(timeoutRunnable)

                    val syncOption = intent.getStringExtra("com.garmin.android.gdi.EXTRA_SYNC_REQUEST_OPTION")
                    // The mask reads as 0 when the extra is absent.
                    val downloadFileMask = intent.getLongExtra("com.garmin.android.gdi.EXTRA_DOWNLOAD_BIT_MASK", 0)

                    LOGGER.debug("ACTION_ON_SYNC_REQUEST_MESSAGE_RECEIVED: options $syncOption mask $downloadFileMask")

                }
            }
        }
    }

    private fun requestFitFile(consumer: Consumer<File>) {

        listener?.requestSettingsFile(consumer)
    }

    companion object {

        private val LOGGER: Logger = LoggerFactory2.getLogger("FirstSettingsSyncHandler")

        /**
         * The same type id the request check uses, narrowed to a byte for transferFile.
         */
        private val SETTINGS_FILE_TYPE = SyncFileType.SETTINGS.typeId().toByte()
        /**
         * 128 does not fit a signed Byte and wraps to -128.
         */
        private val FT_COMMAND_ID: Byte = 128.toByte()
        /**
         * 30 s from startSync until the timeout fires.
         */
        private val SYNC_TIMEOUT_MS = 30000.toLong()
        /**
         * 5 s wait before success is reported.
         */
        private val FINISH_DELAY_MS = 5000.toLong()
    }
}
