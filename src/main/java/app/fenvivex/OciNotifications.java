/*
 * Builds and cancels the notifications of a database update job. It creates a minimum-importance
 * "ociupdate" channel on first use on API 26 and above, an ongoing notification with optional
 * progress shown as plain counts or byte sizes, and a tap action that opens an activity. It also
 * wraps a notification in a WorkManager ForegroundInfo. Id 10101 is shared by createForegroundInfo
 * and cancelUpdateNotification, so cancelling removes the foreground notification; id 10102 is
 * cancelled separately.
 */
package app.fenvivex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import androidx.work.ForegroundInfo;
import ru.lanlaren.acontactnextdonateedition.R;

public class OciNotifications {

    public static ForegroundInfo createForegroundInfo(Notification notification) {
        // From API 29, the foreground work is declared with the data-sync service type.
        if (Build.VERSION.SDK_INT >= 29) return new ForegroundInfo(10101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        else return new ForegroundInfo(10101, notification);
    }

    /**
     * Formats a byte count with binary units. Values below 1024 come back as "N B". Otherwise each
     * loop step divides by 1024 and moves to the next letter while the size exceeds a threshold
     * just below the next unit, and the final division by 1024.0 gives one decimal place. For
     * example, 1536 stays under the first threshold 0xfffcc (1048524), giving "1.5 Kb". 5242880
     * passes it once, giving "5.0 Mb". The decimal separator follows the default locale.
     */
    public static String formatBytes(long bytes) {
        // Long.MIN_VALUE has no positive counterpart, so it is mapped to Long.MAX_VALUE instead of
        // overflowing in Math.abs.
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absB < 1024) {
            return bytes + " B";
        }
        long value = absB;
        CharacterIterator ci = new StringCharacterIterator("KMGTPE");
        for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            ci.next();
        }
        // Restores the sign that was dropped when working on the absolute value.
        value *= Long.signum(bytes);
        return String.format("%.1f %cb", value / 1024.0, ci.current());
    }

    public static Notification buildNotification(Context context, String contentTitle, String contentText) {
        // A maxProgress of 0 leaves the title unchanged and shows no progress bar.
        return buildProgressNotification(context, contentTitle, contentText, 0, 0, false);
    }

    /**
     * Returns null when no NotificationManager is available. When maxProgress is positive and
     * progress is not negative, it prefixes the title with the progress and shows a determinate
     * bar. With indentProgress set, both numbers are formatted as byte sizes.
     */
    public static Notification buildProgressNotification(Context context, String contentTitle, String contentText, int progress, int maxProgress, boolean indentProgress) {
        final String channelId = "ociupdate";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return null;

        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context);
        } else {
            // An existing channel is reused as is, so the quiet settings below are applied only
            // when the channel is first created.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                String name = context.getString(R.string.oci_db_updating);
                notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_MIN);
                notificationChannel.setDescription(name);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder = new Notification.Builder(context, channelId);
        }
        // For example, progress 512 and maxProgress 2048 with indentProgress give "512 B / 2.0 Kb
        // - title"; without it, 3 and 10 give "3 / 10 - title".
        if (maxProgress > 0 && progress >= 0) {
            StringBuilder contentTitleBudget = new StringBuilder();
            if (indentProgress)
                contentTitleBudget.append(formatBytes(progress));
            else
                contentTitleBudget.append(progress);
            contentTitleBudget.append(" / ");
            if (indentProgress)
                contentTitleBudget.append(formatBytes(maxProgress));
            else
                contentTitleBudget.append(maxProgress);

            contentTitleBudget.append(" - ").append(contentTitle);

            contentTitle = contentTitleBudget.toString();
        }

        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText).setSmallIcon(R.drawable.ic_baseline_cloud_download_24);

        if (maxProgress > 0 && progress >= 0)
            builder.setProgress(maxProgress, progress, false);

        // An ongoing notification cannot be swiped away by the user, so it stays until cancelled
        // by id.
        builder.setOngoing(true);

        Intent intent = new Intent("oci_update_db_progress");

        // Targets a fixed activity class inside this app's own package.
        ComponentName componentName = new ComponentName(context.getApplicationContext().getPackageName(), "ru.lanlaren.acontactnext.MainActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
        // action. The immutable flag is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    public static void cancelUpdateNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;

        notificationManager.cancel(10101);
    }

    public static void cancelFinishedNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;

        notificationManager.cancel(10102);
    }

}
