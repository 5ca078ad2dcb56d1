/*
 * Robolectric tests that post and remove status-bar notifications through the listener service and
 * read what it forwards from its static queue. setUp connects the service, binds this app's
 * package and drains the queue, which every test shares; tearDown unbinds again. One test checks
 * what the package, type and binding settings let through, the other how queued entries are merged
 * and removed.
 */
package com.garmin.android.gncs;

import static org.junit.Assert.*;

import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.garmin.android.gncs.settings.PackageSettings;
import com.garmin.android.gncs.settings.TypeSettings;
import com.garmin.health.NotificationQueue;
import com.garmin.health.Notifications.NotificationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GncsNotificationListenerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationQueue queue = GncsNotificationListener.queue;
    private GncsNotificationListener service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(GncsNotificationListener.class).create().get();
        service.onListenerConnected();
        PackageSettings.getInstance().bind(new GncsBindRequest(context.getPackageName(), true));
        // Polls without waiting until null, discarding anything an earlier test left queued.
        while (queue.poll(0, TimeUnit.MILLISECONDS) != null) {
        }
    }

    @After
    public void tearDown() {
        PackageSettings.getInstance().bind(new GncsBindRequest(context.getPackageName(), false));
    }

    /**
     * Package and id identify a notification: a later post with the same pair acts as an edit, and
     * a removal matches by them whatever the title.
     */
    private StatusBarNotification sbn(String pkg, int id, boolean ongoing, String category, String title) {
        Notification n = new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.stat_notify_more)
                .setOngoing(ongoing).setCategory(category).setContentTitle(title).build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    private com.garmin.health.Notification next() {
        // Waits at most 10 ms, so null means nothing further was forwarded.
        return queue.poll(10, TimeUnit.MILLISECONDS);
    }

    @Test
    public void handlersDecideWhatIsForwarded() {
        PackageSettings.getInstance().setEnabled("MissedCallNotifier", false);
        PackageSettings.getInstance().setEnabled("chat", false);
        TypeSettings.getInstance().setRestricted(Notification.CATEGORY_EMAIL, true);
        // Settings are restored in finally before any polling, so the checks below hold only if
        // each post was judged when it arrived.
        try {
            service.onNotificationPosted(sbn("MissedCallNotifier", 1, false, null, "missed"));
            service.onNotificationPosted(sbn("MissedCallNotifier", 2, true, Notification.CATEGORY_CALL, "ongoing"));
            service.onNotificationPosted(sbn("chat", 3, false, Notification.CATEGORY_MESSAGE, "hi"));
            service.onNotificationPosted(sbn("mail", 4, false, Notification.CATEGORY_EMAIL, "mail"));
            service.onNotificationPosted(sbn("mail", 5, false, Notification.CATEGORY_MESSAGE, "message"));
        } finally {
            PackageSettings.getInstance().setEnabled("MissedCallNotifier", true);
            PackageSettings.getInstance().setEnabled("chat", true);
            TypeSettings.getInstance().setRestricted(Notification.CATEGORY_EMAIL, false);
        }
        // Only two of the five posts arrive: id 1 from the disabled package still comes through,
        // as a missed call, and the message from the mail package passes; the ongoing call, the
        // disabled chat and the restricted email are dropped.
        com.garmin.health.Notification missed = next();
        assertEquals(NotificationInfo.Category.MISSED_CALL.getId(), missed.getCategoryId());
        assertEquals("missed", missed.getExtras().getString(Notification.EXTRA_TITLE));
        assertEquals("message", next().getExtras().getString(Notification.EXTRA_TITLE));
        assertNull(next());

        // Once this app's package is unbound, a plain notification from an allowed package is no
        // longer queued.
        PackageSettings.getInstance().bind(new GncsBindRequest(context.getPackageName(), false));
        service.onNotificationPosted(sbn("mail", 6, false, null, "unbound"));
        assertNull(next());
    }

    @Test
    public void queueMergesPendingModificationKeepsOrderAndTimesOut() {
        service.onNotificationPosted(sbn("a", 1, false, Notification.CATEGORY_MESSAGE, "first"));
        service.onNotificationPosted(sbn("b", 1, false, Notification.CATEGORY_MESSAGE, "second"));
        service.onNotificationPosted(sbn("a", 1, false, Notification.CATEGORY_MESSAGE, "first, edited"));

        // The edit of a replaced its still-pending entry in place, so a comes out once and first,
        // still in the added state and with the edited title.
        com.garmin.health.Notification a = next();
        assertEquals(NotificationState.NOTIFICATION_ADDED, a.getState());
        assertEquals("first, edited", a.getExtras().getString(Notification.EXTRA_TITLE));
        assertEquals(2, a.getCategoryCount());
        com.garmin.health.Notification b = next();
        assertEquals("second", b.getExtras().getString(Notification.EXTRA_TITLE));
        assertNull(next());

        service.onNotificationRemoved(sbn("a", 1, false, Notification.CATEGORY_MESSAGE, ""));
        com.garmin.health.Notification removed = next();
        assertEquals(NotificationState.NOTIFICATION_REMOVED, removed.getState());
        assertEquals(a.getNotificationId(), removed.getNotificationId());
        // The count was 2 while a and b were both in the message category and is 1 after the
        // removal; the removed entry keeps the id a was forwarded with.
        assertEquals(1, removed.getCategoryCount());
    }
}
