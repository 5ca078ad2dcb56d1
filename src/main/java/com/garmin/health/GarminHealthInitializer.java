package com.garmin.health;

import android.content.Context;

/**
 * Initializer for the Garmin Health SDK.
 */
public class GarminHealthInitializer extends GarminHealthBase {

    /**
     * Initializes the Garmin Health SDK.
     *
     * @param context {@link Context} to use.
     * @throws GarminHealthInitializationException Exception thrown if initialization failed
     */
    public GarminHealthInitializer(Context context, String serviceName) throws GarminHealthInitializationException {
        super(context, serviceName);
    }
}
