package companion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.garmin.android.lib.connectdevicesync.broadcast.AbstractSyncBroadcastReceiver;
import com.garmin.android.lib.connectdevicesync.broadcast.a;
import com.garmin.android.lib.connectdevicesync.g;
import com.garmin.health.SyncBroadcastHelper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the companion app's sync service: it answers the library's sync requests with the
 * companion app's sync broadcasts. A request for a unit it knows runs a sync (started, progress,
 * finished); it denies one for an unknown unit, while offline, or while that unit is syncing.
 */
public class CompanionSync extends BroadcastReceiver {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Long> knownUnits = ConcurrentHashMap.newKeySet();
    private final Set<Long> syncing = ConcurrentHashMap.newKeySet();
    private volatile boolean online = true;

    private CompanionSync(Context context) {
        this.context = context;
    }

    public static CompanionSync start(Context context) {
        CompanionSync companion = new CompanionSync(context);
        ContextCompat.registerReceiver(context, companion, new IntentFilter(SyncBroadcastHelper.ACTION_REQUEST_SYNC),
                ContextCompat.RECEIVER_EXPORTED);
        return companion;
    }

    public void stop() {
        context.unregisterReceiver(this);
    }

    /** A device paired with the companion app. */
    public void addDevice(long unitId) {
        knownUnits.add(unitId);
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long unitId = intent.getLongExtra(SyncBroadcastHelper.EXTRA_UNIT_ID, -1);
        if (!knownUnits.contains(unitId)) {
            denied(unitId, g.j.DENIED_UNKNOWN_DEVICE);
        } else if (!online) {
            denied(unitId, g.j.DENIED_NO_INTERNET_CONNECTIVITY);
        } else if (!syncing.add(unitId)) {
            denied(unitId, g.j.DENIED_SYNC_CURRENTLY_IN_PROGRESS);
        } else {
            started(unitId);
            handler.post(() -> {
                progress(unitId, 50f);
                progress(unitId, 100f);
                syncing.remove(unitId);
                finished(unitId, 0, new Bundle());
            });
        }
    }

    public void started(long unitId) {
        send(a.SYNC_ACTIVE, unitId, new Bundle(), b -> b.putBoolean(AbstractSyncBroadcastReceiver.EXTRA_ACTIVE, true));
    }

    public void progress(long unitId, float progress) {
        send(a.OVERALL_PROGRESS, unitId, new Bundle(), b -> b.putFloat(AbstractSyncBroadcastReceiver.EXTRA_PROGRESS, progress));
    }

    /** @param failure the failure extras for a nonzero status */
    public void finished(long unitId, int overallStatus, Bundle failure) {
        send(a.SYNC_ACTIVE, unitId, failure, b -> b.putInt(AbstractSyncBroadcastReceiver.EXTRA_OVERALL_STATUS, overallStatus));
    }

    public void denied(long unitId, g.j reason) {
        send(a.SYNC_DENIED, unitId, new Bundle(), b -> b.putString(AbstractSyncBroadcastReceiver.EXTRA_DENIED_REASON, reason.name()));
    }

    private void send(a event, long unitId, Bundle extras, java.util.function.Consumer<Bundle> fill) {
        extras.putLong(AbstractSyncBroadcastReceiver.EXTRA_UNIT_ID, unitId);
        fill.accept(extras);
        context.sendBroadcast(new Intent(event.action).putExtras(extras));
    }
}
