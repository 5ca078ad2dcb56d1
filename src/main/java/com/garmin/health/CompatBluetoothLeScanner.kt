/*
 * Mediates Android BLE scanning: each caller callback is paired with a FilteringScanCallback kept
 * in a lock-guarded identity map, so start, flush and stop all act on the same wrapper that
 * Android knows. Filters are checked in the wrapper rather than handed to Android. Exceptions the
 * stack raises on start or stop are logged instead of thrown.
 */
package com.garmin.health

import android.annotation.SuppressLint
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import java.util.IdentityHashMap
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A compatibility layer over Android's BluetoothLeScanner that drops incomplete scan results
 * and suppresses exceptions thrown by the Android stack.
 */
internal class CompatBluetoothLeScanner(
    private val scanner: BluetoothLeScanner
) {
    /**
     * Guards only the map; scanner calls run after the lock is released.
     */
    private val lock = Any()

    /**
     * Keyed by reference identity, so two callbacks that compare equal still get separate
     * wrappers.
     */
    private val callbackWrappers = IdentityHashMap<ScanCallback, FilteringScanCallback>()

    private val logger: Logger =
        LoggerFactory.getLogger(loggerName("", "CompatBluetoothLeScanner", this, null))

    /**
     * Does nothing when the callback has no wrapper, that is, before start or after stop.
     */
    fun flushPendingResults(scanCallback: ScanCallback) {
        synchronized(lock) {
            callbackWrappers[scanCallback]
        }?.let {
            scanner.flushPendingScanResults(it)
        }
    }

    fun startScan(scanCallback: ScanCallback) {
        // With no filters, every result that has a device and a scan record is delivered.
        startFilteredScan(emptyList(), ScanSettings.Builder().build(), scanCallback)
    }

    /**
     * Android tracks the wrapper instance, so the wrapper is what must be stopped; it is forgotten
     * here. Stack exceptions are logged, never rethrown.
     */
    fun stopScan(scanCallback: ScanCallback) {
        synchronized(lock) {
            callbackWrappers.remove(scanCallback)
        }?.let {
            try {
                scanner.stopScan(it)
            } catch (e: NullPointerException) {
                logger.warn("Suppressing NPE from Android stack", e)
            } catch (e: Exception) {
                logger.warn("Suppressing exception from Android stack", e)
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun startFilteredScan(filters: List<ScanFilter>, settings: ScanSettings, scanCallback: ScanCallback) {
        // Wrap callback since we should ignore callback with invalid results
        val callback = FilteringScanCallback(scanCallback, filters)

        synchronized(lock) {
            callbackWrappers[scanCallback] = callback
        }

        try {
            // Android receives an empty filter list; the given filters are applied by the wrapper.
            scanner.startScan(emptyList(), settings, callback)
        } catch (e: NullPointerException) {
            logger.warn("Suppressing NPE from Android stack", e)
            // The failure goes straight to the caller's callback; its wrapper stays mapped until
            // stopScan removes it.
            scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR)
        } catch (e: Exception) {
            logger.warn("Suppressing exception from Android stack", e)
            scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR)
        }
    }

    private class FilteringScanCallback(val callback: ScanCallback, private val filters: List<ScanFilter>) : ScanCallback() {
        override fun onBatchScanResults(results: List<ScanResult>?) {
            // A null batch is dropped silently.
            if (results == null) return
            val filteredResults = ArrayList<ScanResult>()
            results.forEach {
                if (it.matchesFilters()) {
                    filteredResults.add(it)
                }
            }
            // A batch left empty after filtering is not forwarded.
            if (filteredResults.isNotEmpty()) {
                callback.onBatchScanResults(filteredResults)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            callback.onScanFailed(errorCode)
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            if (result.matchesFilters()) {
                callback.onScanResult(callbackType, result)
            }
        }

        /**
         * A null result, device or scan record always fails; otherwise an empty filter list
         * accepts, and a non-empty one accepts if any filter matches.
         */
        private fun ScanResult?.matchesFilters(): Boolean {
            return when {
                this == null || device == null || scanRecord == null -> false
                filters.isEmpty() -> true

                else -> {
                    for (filter in filters) {
                        if (filter.matches(this)) {
                            return true
                        }
                    }
                    return false
                }
            }
        }
    }
}
