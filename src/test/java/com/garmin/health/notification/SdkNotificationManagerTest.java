/*
 * Tests SdkNotificationManager. The static create registers the notification channel and binds the
 * package settings only when the GNCS preference is on. When the listener service is not yet
 * running, that bind arrives only after the service connects. An instance posts notifications
 * whose ids come from one counter shared by all devices. It tracks them by device address, so it
 * can clear a device's notifications together or a single one by id. The package settings are a
 * shared instance, so state set in one test is still there in the next.
 */
package com.garmin.health.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garmin.android.gncs.GncsBindRequest;
import com.garmin.android.gncs.GncsNotificationListener;
import com.garmin.android.gncs.settings.PackageSettings;
import com.garmin.health.AbstractGarminHealth;
import com.garmin.health.AbstractGarminHealthService;
import com.garmin.health.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class SdkNotificationManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackageSettings settings = PackageSettings.getInstance();

    /**
     * commit writes the preference synchronously, so the create call that follows already sees the
     * new value.
     */
    private void useGncs(boolean use) {
        context.getSharedPreferences(AbstractGarminHealthService.SETTINGS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(AbstractGarminHealth.SETTING_USE_GNCS_SERVICE, use).commit();
    }

    /**
     * The proxy answers address and returns null for every other method; any method with a
     * primitive return type would throw when its null is unboxed.
     */
    private static Device device(String address) {
        return (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[]{Device.class},
                (proxy, method, args) -> method.getName().equals("address") ? address : null);
    }

    @Test
    public void createRegistersChannelAndBindsRetryingUntilServiceRuns() throws Exception {
        // Starts from a bind request with the service running; with the preference off, create
        // leaves the settings unbound.
        settings.setServiceRunning(true);
        settings.bind(new GncsBindRequest(context.getPackageName(), false));
        useGncs(false);
        SdkNotificationManager.create(context);
        // The channel is registered even when GNCS is not used.
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("com.garmin.health.sdk"));
        assertFalse(settings.isBound());

        // With the preference on but the service not running, create does not bind at once.
        settings.setServiceRunning(false);
        useGncs(true);
        SdkNotificationManager.create(context);
        assertFalse(settings.isBound());
        // Building the listener service and calling onListenerConnected lets the pending bind go
        // through.
        Robolectric.buildService(GncsNotificationListener.class).create().get().onListenerConnected();
        // The bind arrives some time later, so the loop polls for up to 80 × 100 ms = 8 s.
        for (int i = 0; i < 80 && !settings.isBound(); i++) {
            Thread.sleep(100);
        }
        assertTrue(settings.isBound());
    }

    @Test
    public void createsNotificationsTrackedPerDeviceAndClearsThem() throws Exception {
        SdkNotificationManager manager = new SdkNotificationManager(context);
        int icon = android.R.drawable.stat_notify_more;
        // Each call returns a future, and get blocks until the notification has been posted.
        NotificationResult first = manager.createNotification(device("AA"), "one", "text", null, icon).get();
        NotificationResult second = manager.createNotification(device("AA"), "two", "text", null, icon).get();
        NotificationResult other = manager.createNotification(device("BB"), "three", "text", null, icon).get();
        assertTrue(first.isSuccess() && second.isSuccess() && other.isSuccess());
        // Ids start at 100 or above and rise by one per notification, whatever the device, as BB's
        // id shows.
        assertTrue(first.getNotificationId() >= 100);
        assertEquals(first.getNotificationId() + 1, second.getNotificationId());
        assertEquals(first.getNotificationId() + 2, other.getNotificationId());

        ShadowNotificationManager posted = shadowOf(context.getSystemService(NotificationManager.class));
        assertEquals(3, posted.size());
        Notification shown = posted.getNotification(second.getNotificationId());
        assertEquals("two", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.garmin.health.sdk", shown.getChannelId());

        // Clearing AA removes both of its notifications and leaves BB's.
        manager.clearNotifications("AA");
        assertEquals(1, posted.size());
        assertNotNull(posted.getNotification(other.getNotificationId()));
        // Clearing by id answers true and leaves nothing posted.
        assertTrue(manager.clearNotification(other.getNotificationId()).get());
        assertEquals(0, posted.size());
    }
}
