/*
 * Runs one BLE scan at a time. start replaces any running scan, wraps the platform scanner, and
 * routes each single or batched result through report. report converts the result with the
 * injected factory and passes non-null devices to the listener. The listener's cancel flag is
 * checked per result, so a cancelled listener ends the scan at its next result rather than at
 * once. Scan failures are mapped to DiscoveryError values.
 */
package com.garmin.device.discovery.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.garmin.device.discovery.DiscoveredDevice;
import com.garmin.device.discovery.DiscoveryError;
import com.garmin.device.discovery.DiscoveryListener;
import com.garmin.health.CompatBluetoothLeScanner;
import com.garmin.health.ScanSettings2;

import java.util.List;
import java.util.function.Function;

/**
 * Scans over BLE and hands each result the factory turns into a device to the listener.
 */
public class DiscoveryScanner {

    private final Function<ScanResult, DiscoveredDevice> factory;
    private CompatBluetoothLeScanner scanner;
    private ScanCallback callback;

    public DiscoveryScanner(Function<ScanResult, DiscoveredDevice> factory) {
        this.factory = factory;
    }

    /**
     * Reports BLUETOOTH_UNAVAILABLE to the listener when the adapter is missing or off.
     */
    public synchronized void start(ScanSettings2 settings, DiscoveryListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            listener.onError(DiscoveryError.BLUETOOTH_UNAVAILABLE);
            return;
        }
        // Stopping first ends the earlier scan's callback before a new one is registered, so only
        // one scan is held.
        stop();
        scanner = new CompatBluetoothLeScanner(leScanner);
        callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                report(listener, result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    report(listener, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                listener.onError(DiscoveryError.forScanFailure(errorCode));
            }
        };
        scanner.startFilteredScan(settings.filters(), settings.settings(), callback);
    }

    private void report(DiscoveryListener listener, ScanResult result) {
        // Cancellation is polled here, once per result. The result that finds the listener
        // cancelled is dropped, not reported.
        if (listener.isCancelled()) {
            stop();
            return;
        }
        DiscoveredDevice device = factory.apply(result);
        // The factory returns null for results it cannot turn into a device, and those are skipped
        // silently.
        if (device != null) {
            listener.onDeviceDiscovered(device);
        }
    }

    public synchronized void stop() {
        // With no scan running this does nothing. Clearing both fields lets the next start begin
        // afresh.
        if (scanner != null) {
            scanner.stopScan(callback);
            scanner = null;
            callback = null;
        }
    }
}
