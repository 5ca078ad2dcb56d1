package com.garmin.health;

import android.content.Intent;
import android.os.Bundle;

import com.garmin.device.pairing.devices.DeviceInfoDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The library's side of the companion app's sync broadcasts: asks it to sync a device, and logs
 * what it sends back.
 */
public final class SyncBroadcastHelper {
    private static final Logger LOG = LoggerFactory.getLogger("SYNC#SyncBroadcastHelper");

    /** Asks the companion app to sync the unit in EXTRA_UNIT_ID. */
    public static final String ACTION_REQUEST_SYNC = SyncBroadcastHelper.class.getName() + ".REQUEST_SYNC";
    public static final String EXTRA_UNIT_ID = SyncBroadcastHelper.class.getName() + ".unitId";
    public static final String EXTRA_CALLER = SyncBroadcastHelper.class.getName() + ".caller";
    public static final String EXTRA_MANUAL = SyncBroadcastHelper.class.getName() + ".manual";
    public static final String EXTRA_NOTIFY_SERVER = SyncBroadcastHelper.class.getName() + ".notifyServer";

    private SyncBroadcastHelper() {
    }

    public static void logIntent(String action, Bundle extras) {
        StringBuilder text = new StringBuilder(String.valueOf(action));
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        LOG.debug(text.toString());
    }

    /**
     * Asks the companion app to sync the device.
     *
     * @param caller the asking part's tag
     * @param manual whether the user asked for the sync
     * @param notifyServer whether the companion app tells its server about the sync
     */
    public static void requestSync(DeviceInfoDTO deviceInfo, String caller, boolean manual, boolean notifyServer) {
        Intent intent = new Intent(ACTION_REQUEST_SYNC)
                .putExtra(EXTRA_UNIT_ID, deviceInfo.getUnitId())
                .putExtra(EXTRA_CALLER, caller)
                .putExtra(EXTRA_MANUAL, manual)
                .putExtra(EXTRA_NOTIFY_SERVER, notifyServer);
        logIntent(intent.getAction(), intent.getExtras());
        AbstractGarminHealth.getContext().sendBroadcast(intent);
    }
}
