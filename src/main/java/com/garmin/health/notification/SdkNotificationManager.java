package com.garmin.health.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.garmin.android.gncs.GncsBindRequest;
import com.garmin.android.gncs.settings.PackageSettings;
import com.garmin.health.AbstractGarminHealth;
import com.garmin.health.Device;
import com.garmin.internal.util.ExecutorHolder;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default implementation of the NotificationManagerDelegate that posts Android notifications and registers the
 * app's package with GNCS.
 */
public class SdkNotificationManager implements NotificationManagerDelegate {

    /**
     * The identifier of the SDK notification channel.
     */
    private static final String CHANNEL_ID = "com.garmin.health.sdk";

    /**
     * Counter that uniquely identifies an SDK notificationID.
     */
    private static final AtomicInteger nextNotificationId = new AtomicInteger(100);

    /**
     * Map of notification IDs that have been posted. Includes the address of the device the notification was created
     * from.
     */
    private static final ConcurrentHashMap<String, CopyOnWriteArraySet<Integer>> notificationIdsByAddress =
            new ConcurrentHashMap<>();

    /**
     * The app's application Context object.
     */
    private final Context appContext;

    /**
     * Support library class that handles interfacing with Android notification features.
     */
    private final NotificationManagerCompat notificationManager;

    /**
     * Constructs a new instance of the default notification manager implementation.
     *
     * @param context The app's context object
     */
    public SdkNotificationManager(Context context) {
        // Only the application context is kept, because this manager and its static retry task can
        // outlive the caller's Context.
        this.appContext = context.getApplicationContext();
        this.notificationManager = NotificationManagerCompat.from(appContext);
        // The channel must be registered before createNotification posts to CHANNEL_ID on API 26
        // and later.
        createChannel();
    }

    /**
     * Stands up the SdkNotificationManager & its connection to Gncs.
     */
    public static SdkNotificationManager create(Context appContext) {
        SdkNotificationManager instance = new SdkNotificationManager(appContext);
        // GNCS binding happens only when the SDK is set to use the GNCS service, but the instance
        // is returned either way.
        boolean shouldBindToGncs = AbstractGarminHealth.isUsingGncsService(appContext);
        if (shouldBindToGncs) {
            bindToGncs(appContext);
        }
        return instance;
    }

    /**
     * Attempts to re-establish a connection with Gncs.
     */
    private static void retryBind(Context appContext) {
        bindToGncs(appContext);
    }

    /**
     * Registers the app's package with Gncs. Retries after five seconds if unsuccessful.
     */
    public static void bindToGncs(Context appContext) {
        // Any exception from bind schedules another attempt in five seconds, so attempts repeat
        // with no limit until one completes without throwing.
        try {
            PackageSettings.getInstance().bind(new GncsBindRequest(appContext.getPackageName(), true));
        } catch (Exception e) {
            ExecutorHolder.getScheduledExecutor().schedule(
                    () -> {
                        retryBind(appContext);
                    },
                    5,
                    TimeUnit.SECONDS
            );
        }
    }

    @Override
    public ListenableFuture<Boolean> clearNotification(long notificationId) {
        try {
            // IDs issued by createNotification are ints starting at 100, so narrowing the long
            // loses nothing for them. Cancelling an ID that was never posted still reports true.
            notificationManager.cancel((int) notificationId);
            return Futures.immediateFuture(true);
        } catch (Exception e) {
            return Futures.immediateFuture(false);
        }
    }

    @Override
    public void clearNotifications(String macAddress) {
        // Tracked IDs are not removed here, so a repeat call cancels the same IDs again. An
        // address with nothing posted does nothing.
        if (notificationIdsByAddress.containsKey(macAddress) && notificationIdsByAddress.get(macAddress) != null) {
            Set<Integer> values = notificationIdsByAddress.get(macAddress);
            if (values != null) {
                for (Integer value : values) {
                    clearNotification(value);
                }
            }
        }
    }

    @Override
    public ListenableFuture<NotificationResult> createNotification(Device device, String contentTitle, String contentText, String bigText, int smallIconResId) {
        // The ID is taken before the try, so a failed post still uses up an ID and reports it with
        // success false. The counter is static, so IDs stay unique across instances: 100, 101, 102
        // and so on.
        int notificationID = nextNotificationId.getAndIncrement();
        try {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(appContext, CHANNEL_ID)
                            .setSmallIcon(smallIconResId)
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setAutoCancel(true);
            notificationManager.notify(notificationID, builder.build());
            // An ID is recorded only after notify returns, so clearNotifications never tries to
            // cancel a post that failed.
            trackNotificationId(device.address(), notificationID);
            return Futures.immediateFuture(new NotificationResult(notificationID, true));

        } catch (Exception e) {
            return Futures.immediateFuture(new NotificationResult(notificationID, false));
        }
    }

    /**
     * Stores the notificationID in an internal map. Used by clearNotifications to cancel the device's notifications.
     */
    private void trackNotificationId(String macAddress, int notificationId) {
        // There is one set per address, and it is shared by every instance because the map is
        // static.
        if (!notificationIdsByAddress.containsKey(macAddress)) {
            notificationIdsByAddress.putIfAbsent(macAddress, new CopyOnWriteArraySet<>());
        }
        notificationIdsByAddress.get(macAddress).add(notificationId);
    }

    /**
     * Invoked by the constructor. Creates & registers a notification channel if the SDK is
     * running on API level 26 or beyond.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = "Garmin Health SDK Notifications";
            String description = "Notification for Garmin Health SDK Partners";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = appContext.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

}
