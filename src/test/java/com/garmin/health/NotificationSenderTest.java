/*
 * Runs notifications from the GNCS listener service through the SDK to a paired Watch and checks
 * what the watch receives. The test first drains the listener's static queue so earlier
 * notifications are not counted. Then it pairs the watch, which collects incoming notifications
 * into the list it returns. PairedWatch.until waits for each delivery before the next call, so the
 * post, the edit and the removal arrive in that order.
 */
package com.garmin.health;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.garmin.android.gncs.GncsBindRequest;
import com.garmin.android.gncs.GncsNotificationListener;
import com.garmin.android.gncs.NotificationInfo;
import com.garmin.android.gncs.settings.PackageSettings;
import com.garmin.health.Notifications.NotificationState;
import com.garmin.health.notification.SdkNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import watch.Watch;

@RunWith(RobolectricTestRunner.class)
public class NotificationSenderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every notification uses id 1, no tag and the package as both package and op package, so the
     * post, the edit and the removal for one package refer to the same notification.
     */
    private StatusBarNotification sbn(String pkg, String title) {
        android.app.Notification n = new android.app.Notification.Builder(context, "c")
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setCategory(android.app.Notification.CATEGORY_MESSAGE).setContentTitle(title).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    @Test
    public void notificationsReachTheConnectedWatchUntilItGoes() throws Exception {
        GncsNotificationListener service = Robolectric.buildService(GncsNotificationListener.class).create().get();
        service.onListenerConnected();
        SdkNotificationManager.bindToGncs(context);
        while (GncsNotificationListener.queue.poll(0, TimeUnit.MILLISECONDS) != null) {
        }
        Watch watch = new Watch();
        PairedWatch.pair(watch);
        List<Notification> received = watch.getNotifications();

        PackageSettings.getInstance().setEnabled("held.back", false);
        // held.back is disabled in PackageSettings, so only the chat post is delivered and the
        // count reaches 1.
        service.onNotificationPosted(sbn("held.back", "hidden"));
        service.onNotificationPosted(sbn("chat", "hi"));
        PairedWatch.until(() -> received.size() == 1);
        service.onNotificationPosted(sbn("chat", "hi, edited"));
        PairedWatch.until(() -> received.size() == 2);
        service.onNotificationRemoved(sbn("chat", ""));
        PairedWatch.until(() -> received.size() == 3);
        // The three deliveries carry the first three NotificationState values in declaration
        // order, all under the id of the first one.
        NotificationState[] states = NotificationState.values();
        for (int i = 0; i < 3; i++) {
            assertEquals(states[i], received.get(i).getState());
            assertEquals(received.get(0).getNotificationId(), received.get(i).getNotificationId());
            assertEquals(NotificationInfo.Category.SOCIAL.getId(), received.get(i).getCategoryId());
        }

        // Once the watch is forgotten, a post still reaches the listener's queue, but nothing more
        // goes to the watch.
        AbstractDeviceManager.getDeviceManager().forget(watch.getMacAddress());
        service.onNotificationPosted(sbn("mail", "unsent"));
        assertNotNull(GncsNotificationListener.queue.poll(100, TimeUnit.MILLISECONDS));
        assertEquals(3, received.size());
        PackageSettings.getInstance().bind(new GncsBindRequest(context.getPackageName(), false));
    }
}
