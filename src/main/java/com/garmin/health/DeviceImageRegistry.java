package com.garmin.health;

import solnovia.jp.example.R;

/**
 * Drawable shown for each device model: a band for the vivosmart family, a round watch otherwise.
 */
public final class DeviceImageRegistry {

    private DeviceImageRegistry() {
    }

    public static int imageFor(DeviceModel model) {
        return DeviceModel.VIVOSMART_FAMILY.contains(model) ? R.drawable.device_band : R.drawable.device_watch;
    }
}
