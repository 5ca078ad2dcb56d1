package com.garmin.health;

import android.content.Context;

import com.garmin.android.deviceinterface.Gdi;

import solnovia.jp.example.BuildConfig;

/**
 * Sets the library up: the model table, the host configuration the device sessions are made with,
 * local probing, and the device manager, which reconnects the paired devices. Setting up again
 * with the same application keeps the state; with another one, the state is made anew.
 */
public abstract class GarminHealthBase extends AbstractGarminHealth {

    private static final Object LOCK = new Object();

    protected GarminHealthBase(Context context, String serviceName) throws GarminHealthInitializationException {
        if (context == null) {
            throw new GarminHealthInitializationException("A context is required.", null);
        }
        synchronized (LOCK) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (getContext() == appContext) {
                return;
            }
            try {
                DeviceModelRegistry.getInstance();
                DeviceManagerImpl manager = new DeviceManagerImpl(appContext);
                HostConfiguration hostConfiguration = new HostConfiguration(appContext.getPackageName(), BuildConfig.VERSION_CODE, manager);
                hostConfiguration.addProfile(SyncSessionProfile::new);
                hostConfiguration.addProfile(info -> new NotificationSender());
                Gdi.getInstance(appContext).setHostConfiguration(hostConfiguration);
                ProbeHolder.INSTANCE.set(new ProbeResult());
                initialize(appContext, manager);
                manager.connectPairedDevices();
            } catch (RuntimeException e) {
                throw new GarminHealthInitializationException("The library could not be initialized.", e);
            }
        }
    }
}
