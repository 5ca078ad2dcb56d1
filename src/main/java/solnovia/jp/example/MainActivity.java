/*
 * Ties a device scan to the activity's lifetime: onCreate sets up the wearable library and then
 * starts the scan, and onDestroy stops it before the activity is torn down.
 */
package solnovia.jp.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.garmin.health.GarminHealthInitializationException;
import com.garmin.health.GarminHealthInitializer;
import com.garmin.health.GarminHealthService;

import my.garminScanner;

/**
 * The app's start: initialises the wearable library and scans for devices while it is shown.
 */
public class MainActivity extends Activity {
    private final garminScanner scanner = new garminScanner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            new GarminHealthInitializer(getApplicationContext(), GarminHealthService.class.getName());
        } catch (GarminHealthInitializationException e) {
            // A failed initialisation is only logged, so the scan below still starts even then.
            Log.e("MainActivity", "Library initialization failed", e);
        }
        scanner.startScan(this);
    }

    @Override
    protected void onDestroy() {
        scanner.stopScan();
        super.onDestroy();
    }
}
