package com.garmin.health.notification;

import com.garmin.health.Device;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Posts and clears the notifications the library shows on the phone for its devices.
 */
public interface NotificationManagerDelegate {
    ListenableFuture<NotificationResult> createNotification(Device device, String contentTitle, String contentText, String bigText, int smallIconResId);

    ListenableFuture<Boolean> clearNotification(long notificationId);

    /** Clears every notification posted for the device with this address. */
    void clearNotifications(String macAddress);
}
