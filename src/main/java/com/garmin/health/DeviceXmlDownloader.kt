package com.garmin.health

import android.text.TextUtils
import java.util.Timer
import java.util.TimerTask
import org.slf4j.Logger

/**
 * Helper class for downloading device XML, using a timer to retry on timeout
 * @param listener Provides the downloaded XML
 * @param shouldTimeout Should the timer be employed to retry on timeout
 * @param allowRetries Should downloads be retried a certain amount of times on failure
 */
class DeviceXmlDownloader(
        private val logger: Logger,
        private val macAddress: String,
        private val listener: DeviceXmlListener,
        private val allowRetries: Int = 0,
        private val shouldTimeout: Boolean = true) {
    // device xml
    private var xmlTimer: Timer? = null
    /**
     * Never reset, so allowRetries caps failures over the whole life of this instance, timeouts
     * included, not per download.
     */
    private var retryCount: Int = 0

    companion object {
        private const val XML_TIMEOUT_SECONDS: Int = 30
        /**
         * Used only as the minimum gap between debug-level progress logs; the read timeout comes
         * from XML_TIMEOUT_SECONDS.
         */
        private const val PROGRESS_LOG_INTERVAL_MS: Long = 2000
        /**
         * Kept in the companion, so the log throttle is shared by every downloader and device.
         */
        private var lastProgressLogTime = 0L
    }

    private fun cancelXmlTimer() {
        if (xmlTimer != null) {
            logger.debug("cancelXmlTimer")
            xmlTimer?.cancel()
            xmlTimer = null
        }
    }

    fun cancel() {
        cancelXmlTimer()
    }

    fun readGarminDeviceXml2() {
        logger.debug("readGarminDeviceXml($macAddress) shouldTimeout:$shouldTimeout, allowedRetries:$allowRetries")

        // Start XML timer, after which the read will fail
        startXmlTimer(XML_TIMEOUT_SECONDS)

        // Fire off a call to initiate reading the XML
        DeviceConnectionManager.getInstance().readDeviceXml(macAddress, object : DeviceXmlListener {
            override fun onProgress(bytesTransferred: Long, fileSize: Long) {
                // The first progress callback stops the timeout, and it is not restarted, so a
                // stalled transfer after that never times out.
                cancelXmlTimer()
                val now = System.currentTimeMillis()
                // Progress at 0, 1500 and 2100 ms logs debug, trace, then debug again.
                if (now - lastProgressLogTime >= PROGRESS_LOG_INTERVAL_MS) {
                    lastProgressLogTime = now
                    logger.debug("readGarminDeviceXml.progress($macAddress, $bytesTransferred/$fileSize)")
                } else {
                    logger.trace("readGarminDeviceXml.progress($macAddress, $bytesTransferred/$fileSize)")
                }

                listener.onProgress(bytesTransferred, fileSize)
            }

            override fun onGarminDeviceXmlRead(deviceXMLBytes: ByteArray?, failureReason: String?) {
                cancelXmlTimer()

                // A null or empty result counts as a failure and goes through the retry logic.
                if (deviceXMLBytes != null && deviceXMLBytes.isNotEmpty()) {
                    listener.onGarminDeviceXmlRead(deviceXMLBytes)
                } else {
                    handleDeviceXmlDownloadFailure(failureReason)
                }
            }
        })
    }

    private fun handleDeviceXmlDownloadFailure(reason: String?) {
        // Incremented before the check: with allowRetries = 2, failures one and two retry and the
        // third is reported, giving three attempts.
        retryCount++

        // Should retry?
        if (retryCount <= allowRetries) {
            logger.warn("handleDeviceXMLDownloadFailure: $reason")
            logger.debug("Attempting retry $retryCount")

            // Retry
            readGarminDeviceXml2()
        } else {
            val errorMsg = if (TextUtils.isEmpty(reason)) {
                "Failed to download device xml"
            } else {
                "Failed to download device xml: $reason"
            }

            // Failure
            listener.onGarminDeviceXmlRead(null, errorMsg)
        }
    }

    /**
     * Start the timer which monitors the time needed to complete a request
     *
     * @param timeOutInSeconds how many seconds must pass before the timeOutTimer times out.
     */
    private fun startXmlTimer(timeOutInSeconds: Int) {
        // With shouldTimeout false, a read that never calls back never fails.
        if (shouldTimeout) {
            logger.debug("startXmlTimer")
            xmlTimer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    // Runs on the Timer thread, so the retry or failure report happens off the
                    // caller's thread. The fired timer is cancelled so its thread ends.
                    cancelXmlTimer()
                    handleDeviceXmlDownloadFailure("Response timeout")
                }
            }
            // 30 seconds gives a delay of 30000 ms.
            xmlTimer?.schedule(task, (timeOutInSeconds * 1000).toLong())
        }
    }

    interface DeviceXmlListener {
        @Suppress("UNUSED_PARAMETER")
        fun onProgress(bytesTransferred: Long, fileSize: Long) { }

        fun onGarminDeviceXmlRead(deviceXMLBytes: ByteArray?, failureReason: String? = null)
    }
}
