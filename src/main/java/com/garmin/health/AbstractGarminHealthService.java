package com.garmin.health;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.garmin.internal.util.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * The bound service through which other processes use the library. Binding hands out the health
 * service binder; unbinding drops the real-time listeners the clients added.
 */
public abstract class AbstractGarminHealthService extends Service {

    /** Shared preferences holding the library's settings. */
    public static final String SETTINGS_NAME = "garmin_health_settings";

    protected static final Logger2 LOGGER = Logger2.getLogger(AbstractGarminHealthService.class);

    /** Pairings started by clients, by the key their pair call made. */
    protected static final Map<Long, PairingCallback> pairingCallbacks = new ConcurrentHashMap<>();
    protected static final Map<Long, Future<?>> pairingFutures = new ConcurrentHashMap<>();

    public static boolean getBooleanSetting(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    protected static void onRemoteException(RemoteException exception) {
        LOGGER.warn("Remote client could not be reached", exception);
    }

    public abstract void clearRealTimeListeners();

    @Override
    public IBinder onBind(Intent intent) {
        return new GarminHealthService.HealthServiceStub();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        clearRealTimeListeners();
        return false;
    }
}
