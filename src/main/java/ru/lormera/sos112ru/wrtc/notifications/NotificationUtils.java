package ru.lormera.sos112ru.wrtc.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

/**
 * Clears the notifications the app has posted (the callers open the screen the notification was about).
 */
public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();

    // очищаем все оповещения от приложения
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
            Log.d(TAG, "Оповещения очищены");
        }
    }
}
