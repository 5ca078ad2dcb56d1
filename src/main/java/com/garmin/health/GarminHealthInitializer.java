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
    private GarminHealthInitializer(Context context, String serviceName) throws GarminHealthInitializationException {
        // The constructor is private, so only code in this class can create an instance.
        super(context, serviceName);
    }
}
