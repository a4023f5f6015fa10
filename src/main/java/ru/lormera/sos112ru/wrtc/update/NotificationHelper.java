/*
 * Posts the update-available notification. The constructor registers the "app_update" channel, and
 * showNotification builds a notification whose tap fires an ACTION_VIEW intent for the APK URL, so
 * whichever app handles that URL opens it. Every notification uses the same id, so a newer one
 * replaces the one already shown, and auto-cancel removes it once it is tapped.
 */
package ru.lormera.sos112ru.wrtc.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import ru.lormera.sos112ru.wrtc.R;

class NotificationHelper {
    private static final String CHANNEL_ID = "app_update";
    private static final int NOTIFICATION_ID = 112;
    private final Context mContext;
    private final NotificationManager manager;

    NotificationHelper(Context context) {
        this.mContext = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second channel, so building
        // several helpers is harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.android_auto_update_notify_ticker), NotificationManager.IMPORTANCE_DEFAULT));
    }

    // Уведомление о новой версии; нажатие открывает ссылку на APK
    void showNotification(String content, String apkUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent
        // carrying the latest URL, and FLAG_IMMUTABLE stops the receiver from changing that
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_logo)
                .setTicker(mContext.getString(R.string.android_auto_update_notify_ticker))
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
