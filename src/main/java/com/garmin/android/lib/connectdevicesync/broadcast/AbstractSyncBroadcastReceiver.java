package com.garmin.android.lib.connectdevicesync.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.garmin.android.lib.connectdevicesync.g;

/**
 * Receives the companion app's sync broadcasts of the given events for one unit and hands them to
 * the callbacks: sync started, overall progress, sync finished with its overall status, and sync
 * denied with its reason.
 */
public abstract class AbstractSyncBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA = AbstractSyncBroadcastReceiver.class.getName() + ".";
    /** long: the unit the broadcast is about. */
    public static final String EXTRA_UNIT_ID = EXTRA + "unitId";
    /** boolean, with SYNC_ACTIVE: true when the sync starts, false when it has finished. */
    public static final String EXTRA_ACTIVE = EXTRA + "active";
    /** int, with SYNC_ACTIVE false: 0 for success. */
    public static final String EXTRA_OVERALL_STATUS = EXTRA + "overallStatus";
    /** float, with OVERALL_PROGRESS. */
    public static final String EXTRA_PROGRESS = EXTRA + "progress";
    /** String, with SYNC_DENIED: the name of the g.j reason. */
    public static final String EXTRA_DENIED_REASON = EXTRA + "deniedReason";

    private final a[] events;
    private final long unitId;
    private boolean registered;

    public AbstractSyncBroadcastReceiver(a[] events, long unitId) {
        this.events = events;
        this.unitId = unitId;
    }

    /** Registers for the events. */
    public synchronized void a(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            for (a event : events) {
                filter.addAction(event.action);
            }
            ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_EXPORTED);
            registered = true;
        }
    }

    /** Unregisters. */
    public synchronized void b(Context context) {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (extras.getLong(EXTRA_UNIT_ID, -1) != unitId) {
            return;
        }
        for (a event : events) {
            if (event.action.equals(intent.getAction())) {
                switch (event) {
                    case SYNC_ACTIVE:
                        if (extras.getBoolean(EXTRA_ACTIVE)) {
                            f(context, unitId, extras);
                        } else {
                            a(context, unitId, extras.getInt(EXTRA_OVERALL_STATUS), extras);
                        }
                        break;
                    case OVERALL_PROGRESS:
                        a(context, unitId, extras.getFloat(EXTRA_PROGRESS), extras);
                        break;
                    case SYNC_DENIED:
                        a(context, unitId, g.j.valueOf(extras.getString(EXTRA_DENIED_REASON)), extras);
                        break;
                }
            }
        }
    }

    /** The sync has finished with this overall status (0 for success). */
    public abstract void a(Context context, long unitId, int overallStatus, Bundle extras);

    /** The sync has started. */
    public abstract void f(Context context, long unitId, Bundle extras);

    /** The sync's overall progress. */
    public abstract void a(Context context, long unitId, float progress, Bundle extras);

    /** The companion app refused the sync. */
    public abstract void a(Context context, long unitId, g.j reason, Bundle extras);
}
