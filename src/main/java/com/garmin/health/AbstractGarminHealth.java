package com.garmin.health;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The library's state once {@link GarminHealthBase} has set it up.
 */
public abstract class AbstractGarminHealth {

    /** Package of the companion app whose device records the scanner reads. */
    public static final String COMPANION_APP_PACKAGE = "com.garmin.android.apps.connectmobile";
    /** Setting (see {@link AbstractGarminHealthService#getBooleanSetting}) that routes notifications through GNCS. */
    public static final String SETTING_USE_GNCS_SERVICE = "use_gncs_service";

    private static volatile Context context;

    static void initialize(Context appContext, DeviceManagerImpl manager) {
        if (context != null && AbstractDeviceManager.getDeviceManager() instanceof DeviceManagerImpl) {
            ((DeviceManagerImpl) AbstractDeviceManager.getDeviceManager()).close();
        }
        context = appContext;
        AbstractDeviceManager.setDeviceManager(manager);
    }

    /** The application context the library was set up with; null before. */
    public static Context getContext() {
        return context;
    }

    public static AbstractDeviceManager deviceManager() {
        return AbstractDeviceManager.getDeviceManager();
    }

    public static boolean isGarminConnectInstalled() {
        Context appContext = context;
        if (appContext == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo(COMPANION_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isUsingGncsService(Context context) {
        return AbstractGarminHealthService.getBooleanSetting(context, SETTING_USE_GNCS_SERVICE, false);
    }
}
