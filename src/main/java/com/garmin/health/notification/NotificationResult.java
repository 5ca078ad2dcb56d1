package com.garmin.health.notification;

/**
 * The id a notification was given and whether posting it succeeded.
 */
public class NotificationResult {
    private final int notificationId;
    private final boolean success;

    public NotificationResult(int notificationId, boolean success) {
        this.notificationId = notificationId;
        this.success = success;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public boolean isSuccess() {
        return success;
    }
}
