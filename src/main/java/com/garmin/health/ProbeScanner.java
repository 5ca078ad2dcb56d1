package com.garmin.health;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.garmin.device.discovery.BleDiscoveredDevice;
import com.garmin.device.discovery.DiscoveryError;
import com.garmin.device.discovery.DiscoveryListener;
import com.garmin.internal.util.ExecutorHolder;

import java.util.List;

/**
 * Finds supported devices among the phone's Bluetooth bonds, which a bonded device may not
 * advertise to a scan. A bond is resolved to a model by its name; what was learned is kept in the
 * probe result, which is asked first.
 */
public class ProbeScanner {

    public static final Factory FACTORY = ProbeScanner::new;

    private final Context context;
    private volatile boolean stopped;

    public interface Factory {
        ProbeScanner create(Context context);
    }

    private ProbeScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Probes on the shared executor; devices at the excluded addresses (already paired) are skipped.
     */
    public void start(List<String> excludedAddresses, ProbeResult probeResult, DiscoveryListener listener) {
        stopped = false;
        ExecutorHolder.executor().submit(() -> probe(excludedAddresses, probeResult, listener));
    }

    @SuppressLint("MissingPermission")
    private void probe(List<String> excludedAddresses, ProbeResult probeResult, DiscoveryListener listener) {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            listener.onError(DiscoveryError.BLUETOOTH_UNAVAILABLE);
            return;
        }
        for (BluetoothDevice bond : adapter.getBondedDevices()) {
            if (stopped || listener.isCancelled()) {
                return;
            }
            if (excludedAddresses.contains(bond.getAddress())) {
                continue;
            }
            BleDiscoveredDevice device = probeResult.get(bond.getAddress());
            if (device == null) {
                DeviceModel model = DeviceModelRegistry.getInstance().findModel(null, bond.getName());
                if (model == null) {
                    continue;
                }
                device = new BleDiscoveredDevice(bond.getAddress(), bond.getName(),
                        DeviceModelRegistry.getInstance().infoFor(model).productNumbers()[0], 0);
                probeResult.record(device);
            }
            listener.onBleDeviceDiscovered(device);
        }
    }

    public void stop() {
        stopped = true;
    }
}
