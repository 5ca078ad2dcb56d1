package com.garmin.health;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garmin.device.discovery.BleDiscoveredDevice;
import com.garmin.device.discovery.DiscoveredDevice;
import com.garmin.device.discovery.DiscoveryError;
import com.garmin.device.discovery.DiscoveryListener;
import com.garmin.device.discovery.scan.DiscoveryScanner;
import com.garmin.internal.util.ExecutorHolder;
import com.garmin.internal.util.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

/**
 * Abstract class for scanning Garmin devices.
 * <p>
 * Override onScanFailed and onScannedDevice to handle discovered devices.
 * <p>
 * Use {@link #startScan(Context)} to start scanning.
 * <p>
 * Use {@link #stopScan()} to stop scanning.
 * </p>
 */
public abstract class GarminDeviceScanner {

    private static final Logger2 LOG = Logger2.getLogger(GarminDeviceScanner.class);

    /**
     *  Content provider of Garmin Connect Mobile from which partners can read
     *  device records, queried by product numbers.
     */
    private final static String productNumbersPath = "devices/product_nbrs/";
    private final static Uri devicesUri = Uri.parse("content://com.garmin.android.apps.connectmobile.contentprovider.devices.sdk");

    private DiscoveryScanner discoveryScanner;
    private ProbeScanner localProbeScanner;
    /**
     * Concurrent set because handleScannedDevice runs both on executor threads and on the
     * startScan thread. add() returns false for a repeated address, so each address is handled at
     * most once until stopScan clears it.
     */
    private final Set<String> scannedAddresses = new CopyOnWriteArraySet<>();

    private final EnumSet<DeviceModel> supportedModels;

    protected GarminDeviceScanner() {
        this(EnumSet.allOf(DeviceModel.class));
    }

    /**
     * Copies into a new EnumSet so later changes to the caller's collection have no effect. A null
     * or empty collection throws, so at least one model is always supported.
     */
    protected GarminDeviceScanner(Collection<DeviceModel> models) {
        if (models != null && !models.isEmpty()) {
            this.supportedModels = EnumSet.noneOf(DeviceModel.class);
            this.supportedModels.addAll(models);
        } else {
            throw new IllegalArgumentException("models is null or empty");
        }
    }

    /**
     * Maps a null device to "" so the address stream in startScan does not fail on it.
     */
    private static String addressOf(final Device device) {
        return (device == null) ? "" : device.address();
    }

    /**
     * Callback method called when the scan stopped due to an error.
     *
     * @param errorCode Error Code representing the "errno" or scan failure
     */
    public abstract void onScanFailed(Integer errorCode);

    /**
     * Callback method called for the found devices.
     *
     * @param scannedDevice newly arrived device to handle
     */
    public abstract void onScannedDevice(ScannedDevice scannedDevice);

    /**
     * Callback method called for the found batches of devices.
     *
     * @param scannedDevices newly arrived devices to handle
     */
    public void onBatchScannedDevices(List<ScannedDevice> scannedDevices) {
    }

    private void handleScannedDevice(final ScannedDevice scannedDevice) {
        // The address is recorded before the model checks, so an unrecognised or suppressed device
        // is not rechecked or logged again until stopScan.
        if(scannedAddresses.add(scannedDevice.address())) {
            if (scannedDevice.deviceModel() == null)  {
                LOG.log(GarminDeviceScanner.class.getSimpleName(), String.format("DEVICE SCANNED BUT NOT SUPPORTED [productNumber=%s, reason=%s]", scannedDevice.productNumber(), "[Device model not recognized]"));
            } else if (!supportedModels.contains(scannedDevice.deviceModel())) {
                LOG.log(GarminDeviceScanner.class.getSimpleName(), String.format("DEVICE SCANNED BUT SCAN SUPPRESSED [deviceModel=%s, reason=%s]", scannedDevice.deviceModel(), "[Partner App Is Not Scanning For This Model]"));
            } else {
                onScannedDevice(scannedDevice);
            }
        }
    }

    /**
     * Comma-joins the entries, e.g. ["1","2","3"] gives "1,2,3". A single entry is returned as is,
     * and an empty list gives "".
     */
    private static String joinProductNumbers(List<String> data) {
        int len = data.size();
        if (len == 1) {
            return data.get(0);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            builder.append(data.get(i));
            if ((i + 1) != len) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Reads columns by fixed position: 0 id, 2 product number, 6 model, 7 MAC, so it depends on
     * the provider's column order. Closes the cursor once all rows are read.
     */
    private static List<ScannedDevice> readScannedDevices(Cursor cursor) {
        List<ScannedDevice> devices = new ArrayList();
        Long id = null;
        while (cursor.moveToNext()) {
            String mac = cursor.getString(7);
            String model = cursor.getString(6);
            String productNumber = cursor.getString(2);

            // Falls back to parsing the column text when it cannot be read as a long. If both
            // fail, id is not reassigned for this row.
            try {
                id = cursor.getLong(0);
            } catch (Exception e) {
                try {
                    id = Long.parseLong(cursor.getString(0));
                } catch (Exception ignored) {
                }
            }

            Device device;
            try {
                // A lookup failure is treated the same as the device being unknown to the device
                // manager.
                device = AbstractDeviceManager.getDeviceManager().getDevice(mac);
            } catch (Exception e) {
                device = null;
            }

            // Keeps only rows with a MAC that the device manager does not already know. Rows whose
            // model the registry cannot resolve are skipped.
            if (!TextUtils.isEmpty(mac) && device == null) {
                DeviceModel deviceModel = DeviceModelRegistry.getInstance().findModel(productNumber, model);
                if (deviceModel == null) {
                    continue;
                }

                devices.add(new ScannedBleDevice(mac, model, productNumber, deviceModel, id));
            }
        }

        cursor.close();
        return devices;
    }

    /**
     * Dynamically looks up Garmin Connect Mobile On Device For Existing Pairings and Make Blind Announces
     * @param context Context to handle results and access the content provider
     * @return A list of scanned devices representing devices that garmin connect got a record of so that partners can find and connect them blindly.
     */
    public static List<ScannedDevice> getGcmPairedDevices(final Context context) throws SecurityException {
        // Collects the product numbers of every registry model into the query path, e.g. numbers
        // 1, 2 and 3 give "devices/product_nbrs/1,2,3".
        List<String> productNumbers = new ArrayList();
        Iterator iterator = DeviceModelRegistry.getInstance().supportedModels().iterator();

        while(iterator.hasNext()) {
            DeviceModel model = (DeviceModel)iterator.next();
            int[] numbers = DeviceModelRegistry.getInstance().infoFor(model).productNumbers();
            int count = numbers.length;

            for(int index = 0; index < count; ++index) {
                int number = numbers[index];
                productNumbers.add(String.valueOf(number));
            }
        }

        String combinedProductNumbers = joinProductNumbers(productNumbers);
        Uri uri = Uri.withAppendedPath(devicesUri, productNumbersPath + combinedProductNumbers);
        Cursor cursor = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            // A SecurityException is only logged and other exceptions are ignored, so callers get
            // an empty list instead of an exception.
            cursor = resolver.query(uri, null, null, null, null);
        } catch (SecurityException e) {
            LOG.log(GarminDeviceScanner.class.getSimpleName(), "Device Records Could Not be Read from Garmin Connect Mobile", e);
        } catch (Exception ignored) {
        }

        return (cursor == null) ? new ArrayList<ScannedDevice>() : readScannedDevices(cursor);
    }

    /**
     *  Can Be Used In Order to Save A Reference To the Active Probe Service Connection
     *  This Interface is Used for Retrieving Probing Callbacks from the a Probe Scanner related to scanning pairings
     *  In Remote Processes
     */
    private static IProbeService serviceConnection = null;

    public static void setServiceConnection(IProbeService connection) {
        serviceConnection = connection;
    }

    /**
     * Start scanning for devices.
     */
    public void startScan(Context context) {
        ScanSettings2.ScanSettings2Builder scanSettingsBuilder = ScanSettings2.BUILDER;
        ScanSettings2 scanSettings = scanSettingsBuilder.build(Collections.emptyList(), Collections.emptyList(),
                scanSettingsBuilder.defaults());

        // A scan that is still running is stopped first, so a second startScan leaves none behind.
        if (discoveryScanner != null) {
            discoveryScanner.stop();
        }
        discoveryScanner = new DiscoveryScanner(DiscoveredDevice.FACTORY::create);

        // Discovery starts first. Probing and the provider query below report through the same
        // scanCallback and deduplication.
        discoveryScanner.start(scanSettings, scanCallback);


        final Set<Device> bondedDevices = AbstractDeviceManager.getDeviceManager().getPairedDevices();
        // A null set of paired devices becomes an empty address list.
        final List<String> bondedDeviceAddresses = (bondedDevices == null)
                ? new ArrayList<>() : bondedDevices.stream()
                .map(GarminDeviceScanner::addressOf)
                .collect(Collectors.toList());

        //Check local variable to determine if local probe scanner is in use or remote.
        ProbeResult probeResult = ProbeHolder.INSTANCE.current();
        // Reads the static field once, so the null check and the calls below use the same
        // reference.
        IProbeService connection = serviceConnection;

        //Check setting / preference to determine if the Garmin Probing Scanner should be used / started
        if (AbstractGarminHealthService.getBooleanSetting(context, "should_probe_to_scan",true)) {
            if (probeResult != null) {
                if (localProbeScanner != null) {
                    localProbeScanner.stop();
                }
                localProbeScanner = ProbeScanner.FACTORY.create(context);
                localProbeScanner.start(bondedDeviceAddresses, probeResult, scanCallback);
                LOG.debug("LOCAL probing has started since probe scanning was enabled.");
            } else if (connection != null) {
                try {
                    connection.startProbing(bondedDeviceAddresses, toRemoteCallback(scanCallback));
                    LOG.debug("REMOTE probing has started since probe scanning was enabled.");
                } catch (RemoteException ex) {
                    LOG.error("Attempted to probe bonded device connections on a remote process, operation failed", ex);
                }
            } else {
                LOG.warn("Local and Remote Probe Scanner Interfaces were both unavailable. Unexpected state, scanning may not return bonded devices.");
            }
        } else {
            LOG.debug("Probing did not start since probe scanning was disabled.");
        }

        //Query Garmin Connect for its paired devices when it is installed.
        if (AbstractGarminHealth.isGarminConnectInstalled()) {
            // Provider results pass through handleScannedDevice on this thread, with the same
            // deduplication and model filter as BLE results.
            List<ScannedDevice> scannedDevicesFromGarminConnect = GarminDeviceScanner.getGcmPairedDevices(context.getApplicationContext());
            for (ScannedDevice device : scannedDevicesFromGarminConnect) {
                handleScannedDevice(device);
            }
        }
    }

    private IDiscoveryCallbackStub toRemoteCallback(final DiscoveryListener listener) {

        return new IDiscoveryCallbackStub.Stub() {
            @Override
            public void onDeviceDiscovered(DiscoveredDevice discoveredDevice) throws RemoteException {
                listener.onDeviceDiscovered(discoveredDevice);
            }

            @Override
            public boolean isCancelled() throws RemoteException {
            return listener.isCancelled();
        }

            @Override
            public void onError(String error) throws RemoteException {
            // The remote side passes the error as a string, which must equal a DiscoveryError
            // constant name or valueOf throws.
            listener.onError(DiscoveryError.valueOf(error));
            }
        };
    }

    /**
     * Stop scanning for devices.
     */
    public void stopScan() {
        if (discoveryScanner != null) {
            discoveryScanner.stop();
            // Addresses are cleared only when discovery had been started, so the same devices are
            // reported again after the next startScan.
            scannedAddresses.clear();
        }

        if(localProbeScanner != null) {
            localProbeScanner.stop();
        }

        // Remote probing is stopped whenever a connection is set, even if probing ran locally or
        // never started.
        IProbeService connection = serviceConnection;
        if (connection != null) {
            try {
                connection.stopProbing();
            } catch (RemoteException ex) {
                LOG.error("Attempted to stop probing bonded device connections on a remote process, operation failed", ex);
            }
        }
    }

    private DiscoveryListener scanCallback = new DiscoveryListener() {

    private void reportScanFailed(DiscoveryError discoveryError) {
            onScanFailed(discoveryError.errorCode());
        }

        @Override
        public void onError(final DiscoveryError discoveryError) {
            // Reports run on the shared executor, so onScanFailed and onScannedDevice can run
            // concurrently with each other and with startScan.
            ExecutorHolder.executor().submit(()-> reportScanFailed(discoveryError));
        }

        private void reportScannedDevice(final BleDiscoveredDevice bleDiscoveredDevice) {
            handleScannedDevice(new ScannedBleDevice(bleDiscoveredDevice));
        }

        /**
         * Handles a scanned device
         *
         * @param bleDiscoveredDevice the device discovered
         */
        @Override
        public void onBleDeviceDiscovered(final BleDiscoveredDevice bleDiscoveredDevice) {
            ExecutorHolder.executor().submit(()-> reportScannedDevice(bleDiscoveredDevice));
        }

        @Override
        public boolean isCancelled() {
            // Never reports cancelled, so scanning ends only through stopScan.
            return false;
        }
    };

}
