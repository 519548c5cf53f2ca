/*
 * Formats byte counts for display and builds the ongoing notification shown during service
 * operations. buildProgressNotification calls formatSize for the title when byte-style progress is
 * requested. On Android 8.0 and later it creates the shared low-importance channel the first time
 * it is needed.
 */
package app.files;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.text.StringCharacterIterator;

import ru.lanlaren.acontactnextdonateedition.R;

public class NotificationUtils {

    /**
     * Uses binary steps of 1024: 1536 returns "1.5 Kb", while values under 1024 in magnitude print
     * as whole bytes, e.g. 512 returns "512 B". The decimal separator follows the default locale.
     */
    public static String formatSize(long l){
        // Math.abs(Long.MIN_VALUE) overflows back to a negative number, so that one value is
        // clamped to Long.MAX_VALUE before any comparison.
        long b = (l == Long.MIN_VALUE) ? Long.MAX_VALUE : Math.abs(l);
        if (b < 1024) {
            return l + " B";
        }
        StringCharacterIterator ci = new StringCharacterIterator("KMGTPE");
        long value = b;
        // Each pass moves one unit up and shifts value down by 1024 while b exceeds the threshold
        // for the next unit. For 5242880 the first threshold is 1048524, so one pass leaves value
        // 5120 at 'M'. The next threshold is larger, so the loop stops and the result is "5.0 Mb".
        for (int i = 40; i >= 0 && b > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            ci.next();
        }
        // Long.signum restores the sign that was dropped by taking the absolute value.
        return String.format("%.1f %cb", Long.signum(l) * value / 1024.0, ci.current());
    }

    public static Notification buildProgressNotification(Context context, String text, String actionDetails, int progress, int max, boolean showProgressBytes) {
        Notification notification = null;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when the notification service is unavailable.
        if (notificationManager != null) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = notificationManager.getNotificationChannel("agservicechannel");
                // The channel is created only once and reused afterwards, so changes to these
                // settings never reach a channel that already exists.
                if (channel == null) {
                    String channelName = context.getString(R.string.service_operations);
                    channel = new NotificationChannel("agservicechannel", channelName, NotificationManager.IMPORTANCE_MIN);
                    channel.setDescription(channelName);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    channel.setShowBadge(false);
                    channel.setSound(null, null);
                    notificationManager.createNotificationChannel(channel);
                }

                builder = new Notification.Builder(context, "agservicechannel");
            } else {
                builder = new Notification.Builder(context);
            }

            // With a positive max and non-negative progress the title reads "progress / max -
            // text", e.g. "512 B / 2.0 Kb - text" with byte formatting. Otherwise the title is the
            // text alone and no bar is set.
            if(max > 0 && progress >= 0) {
                StringBuilder b = new StringBuilder();
                if (showProgressBytes) {
                    b.append(formatSize((long) progress));
                }else{
                    b.append(progress);
                }
                b.append(" / ");
                if (showProgressBytes) {
                    b.append(formatSize((long) max));
                }else{
                    b.append(max);
                }
                b.append(" - ");
                b.append(text);
                builder.setContentTitle(b.toString());
            }else{
                builder.setContentTitle(text);
            }
            builder.setContentText(actionDetails)
                    .setSmallIcon(R.drawable.ic_toolbar_swap);
            if(max > 0 && progress >= 0) {
                builder.setProgress(max, progress, false);
            }
            // Ongoing keeps the notification from being swiped away while the operation runs.
            builder.setOngoing(true);
            notification = builder.build();
        }
        return notification;
    }
}
