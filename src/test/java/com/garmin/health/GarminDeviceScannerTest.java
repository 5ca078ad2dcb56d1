/*
 * Drives a device scanner under Robolectric by handing hand-built BLE advertisements to the
 * callbacks the shadow LE scanner holds, then checks which devices get reported. The Scanner
 * subclass requests two models and records found devices and error codes into copy-on-write lists,
 * which waitFor polls. Other tests cover device records served by a companion content provider and
 * bonded devices reported only when a stored setting allows probing. They also cover an activity
 * that scans for its lifetime and the loading of device images.
 */
package com.garmin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.garmin.device.discovery.DiscoveryError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import companion.DeviceRecordsProvider;
import solnovia.jp.example.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GarminDeviceScannerTest {

    private Application app;
    private BluetoothAdapter adapter;
    private final List<ScannedDevice> found = new CopyOnWriteArrayList<>();
    private final List<Integer> errors = new CopyOnWriteArrayList<>();

    /**
     * Requests only two models, so a supported but unrequested model such as FENIX_6 is expected
     * to be ignored.
     */
    private class Scanner extends GarminDeviceScanner {
        Scanner() {
            super(EnumSet.of(DeviceModel.FORERUNNER_245, DeviceModel.VENU));
        }

        @Override
        public void onScanFailed(Integer errorCode) {
            errors.add(errorCode);
        }

        @Override
        public void onScannedDevice(ScannedDevice scannedDevice) {
            found.add(scannedDevice);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        new GarminHealthInitializer(app, GarminHealthService.class.getName());
    }

    private static int productNumber(DeviceModel model) {
        // The model's first registered product number, used in advertisements and provider
        // records.
        return DeviceModelRegistry.getInstance().infoFor(model).productNumbers()[0];
    }

    /** An advertisement with the manufacturer data (product number) and the name. */
    private ScanResult advertisement(String mac, int productNumber, String name) {
        // This is the manufacturer-data structure: length 5 counts the type byte 0xFF, two fixed
        // bytes and the two product-number bytes, low byte first.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(5);
        bytes.write(0xFF);
        bytes.write(0x87);
        bytes.write(0x00);
        bytes.write(productNumber & 0xFF);
        // write keeps only the low 8 bits, so this writes bits 8 to 15, and the number must fit in
        // 16 bits.
        bytes.write(productNumber >> 8);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // This is the complete local name structure (type 0x09); its length counts the type byte,
        // hence name length + 1.
        bytes.write(nameBytes.length + 1);
        bytes.write(0x09);
        bytes.write(nameBytes, 0, nameBytes.length);
        // parseFromBytes is not public, so it is called through reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, bytes.toByteArray()));
        // The result has an RSSI of -60 and a timestamp of 0.
        return new ScanResult(adapter.getRemoteDevice(mac), record, -60, 0L);
    }

    private ShadowBluetoothLeScanner leScanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /** Robolectric's scanner keeps the scan's callback; results reach it as the stack would send them. */
    private void deliver(ScanResult result) {
        // Every callback the shadow scanner holds gets the result, as if the scan had matched it.
        for (ScanCallback callback : leScanner().getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static void waitFor(List<?> list, int size) throws InterruptedException {
        // Waits up to 200 × 10 ms for the size, then 50 ms more so that late extra reports are
        // caught. waitFor(list, 0) therefore passes only if nothing arrives within 50 ms.
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals(size, list.size());
    }

    @Test
    public void startScanReportsEachSupportedRequestedDeviceOnceAndScanErrors() throws Exception {
        Scanner scanner = new Scanner();
        scanner.startScan(app);
        // The same address arrives twice but is reported once. Product 1234 matches no model and
        // FENIX_6 was not requested, so only one device is expected.
        deliver(advertisement("F0:00:00:00:00:0A", productNumber(DeviceModel.FORERUNNER_245), "Forerunner 245"));
        deliver(advertisement("F0:00:00:00:00:0A", productNumber(DeviceModel.FORERUNNER_245), "Forerunner 245"));
        deliver(advertisement("F0:00:00:00:00:0B", 1234, "Other"));
        deliver(advertisement("F0:00:00:00:00:0C", productNumber(DeviceModel.FENIX_6), "fenix 6"));
        waitFor(found, 1);
        assertEquals("F0:00:00:00:00:0A", found.get(0).address());
        assertEquals(DeviceModel.FORERUNNER_245, found.get(0).deviceModel());

        // A platform scan failure reaches onScanFailed as the matching DiscoveryError code.
        for (ScanCallback callback : leScanner().getScanCallbacks()) {
            callback.onScanFailed(ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED);
        }
        waitFor(errors, 1);
        assertEquals(DiscoveryError.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED.errorCode(), (int) errors.get(0));

        // stopScan ends the BLE scan and forgets the reported addresses.
        scanner.stopScan();
        // No callback is left with the shadow scanner after the stop.
        assertTrue(leScanner().getScanCallbacks().isEmpty());
        scanner.startScan(app);
        deliver(advertisement("F0:00:00:00:00:0A", productNumber(DeviceModel.FORERUNNER_245), "Forerunner 245"));
        // Because stopScan forgot it, the same address is reported again after the restart.
        waitFor(found, 2);
        // a second start without a stop leaves one scan, which stopScan ends
        scanner.startScan(app);
        assertEquals(1, leScanner().getScanCallbacks().size());
        scanner.stopScan();
        assertTrue(leScanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void companionRecordsArriveWhenTheCompanionAppIsInstalled() throws Exception {
        PackageInfo companion = new PackageInfo();
        // Installs a package under the companion's name, and its provider serves device rows.
        companion.packageName = AbstractGarminHealth.COMPANION_APP_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(companion);
        DeviceRecordsProvider provider = Robolectric.setupContentProvider(DeviceRecordsProvider.class, DeviceRecordsProvider.AUTHORITY);
        Uri devices = Uri.parse("content://" + DeviceRecordsProvider.AUTHORITY + "/devices");
        provider.insert(devices, record("F0:00:00:00:00:1A", productNumber(DeviceModel.VENU), "Venu"));
        // Product 1234 matches no model, so only the VENU row is expected back.
        provider.insert(devices, record("F0:00:00:00:00:1B", 1234, "Other"));

        List<ScannedDevice> rows = GarminDeviceScanner.getGcmPairedDevices(app);
        assertEquals(1, rows.size());
        assertEquals(DeviceModel.VENU, rows.get(0).deviceModel());
        // The test expects the row id 1 for the record.
        assertEquals(1L, (long) ((ScannedBleDevice) rows.get(0)).recordId());

        Scanner scanner = new Scanner();
        // The companion record is reported during startScan itself, since found is checked without
        // waiting.
        scanner.startScan(app);
        assertEquals(1, found.size());
        assertEquals("F0:00:00:00:00:1A", found.get(0).address());
        scanner.stopScan();
    }

    private static ContentValues record(String mac, int productNumber, String model) {
        ContentValues values = new ContentValues();
        // unit_id is above Integer.MAX_VALUE, so it is stored as a long.
        values.put("unit_id", 3_000_000_001L);
        values.put("product_nbr", productNumber);
        values.put("model_name", model);
        values.put("mac_address", mac);
        return values;
    }

    @Test
    public void probingFindsBondedDevicesOnlyWhenTheSettingAllows() throws Exception {
        BluetoothDevice bond = adapter.getRemoteDevice("F0:00:00:00:00:2A");
        ShadowBluetoothDevice shadowBond = shadowOf(bond);
        // The bond carries only a name, yet the test expects the VENU model for it.
        shadowBond.setName("Venu");
        shadowOf(adapter).setBondedDevices(Collections.singleton(bond));
        // commit() writes synchronously, so the setting is in place before startScan runs.
        app.getSharedPreferences(AbstractGarminHealthService.SETTINGS_NAME, 0).edit()
                .putBoolean("should_probe_to_scan", false).commit();

        Scanner scanner = new Scanner();
        scanner.startScan(app);
        // With probing off, nothing may arrive within waitFor's final 50 ms.
        waitFor(found, 0);
        scanner.stopScan();

        app.getSharedPreferences(AbstractGarminHealthService.SETTINGS_NAME, 0).edit()
                .putBoolean("should_probe_to_scan", true).commit();
        // With probing on, the same scanner object reports the bonded device.
        scanner.startScan(app);
        waitFor(found, 1);
        assertEquals("F0:00:00:00:00:2A", found.get(0).address());
        assertEquals(DeviceModel.VENU, found.get(0).deviceModel());
        scanner.stopScan();
    }

    @Test
    public void theStartScansWithMyGarminScannerUntilDestroyed() {
        // setup() takes the activity through its start-up, which must leave exactly one scan
        // running; destroy must end it.
        org.robolectric.android.controller.ActivityController<MainActivity> start =
                Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, leScanner().getScanCallbacks().size());
        start.destroy();
        assertTrue(leScanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void deviceImagesLoad() {
        for (DeviceModel model : EnumSet.of(DeviceModel.VIVOSMART_4, DeviceModel.FENIX_6)) {
            // Each model's image resource id must resolve to a drawable.
            assertNotNull(app.getDrawable(DeviceModel.getDeviceImage(model)));
        }
    }
}
