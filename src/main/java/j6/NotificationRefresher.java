package j6;

import android.content.Context;
import android.content.Intent;

/**
 * Asks the app's background service to rebuild its notification (e.g. after new caller-id data).
 */
public final class NotificationRefresher {

    private NotificationRefresher() {
    }

    public static void refresh(Context context) {
        Intent intent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "updatesettings");
        context.sendBroadcast(intent);
    }
}
