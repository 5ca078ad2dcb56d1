/*
 * Subclasses GarminDeviceScanner with empty callbacks, so single scanned devices, batches of
 * devices and scan failure codes are received and then dropped.
 */
package my;

import com.garmin.health.GarminDeviceScanner;
import com.garmin.health.ScannedDevice;

import java.util.List;

public class garminScanner extends GarminDeviceScanner {
    @Override
    public void onScannedDevice(ScannedDevice device) {

    }

    @Override
    public void onBatchScannedDevices(List<ScannedDevice> devices) {

    }

    @Override
    public void onScanFailed(Integer errorCode) {

    }
}
