/*
 * Handles a broadcast, reached after device boot going by the counter it clears, by resetting the
 * "boot_autostart_run_counter" preference to 0 and starting DBService with the startforeground
 * action. Any failure is logged instead of propagating.
 */
package ru.lanlaren.acontactnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.model.NullSafeEditor;
import app.settings.ContactUtils;

import java.util.Objects;

public class OnBootCompletedReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Objects.toString(intent);
        String tag = ContactUtils.TAG;

        // Stays null when there is no context or the preferences cannot be opened. In that case
        // the editor is expected to be null and the counter reset is skipped, while the service
        // start is still attempted.
        SharedPreferences settings = null;
        if (context != null)
        {
            // noinspection CatchMayIgnoreException
            try
            {
                settings = PreferenceManager.getDefaultSharedPreferences(context);
            }
            catch (Exception e)
            {
            }
        }
        // noinspection CatchMayIgnoreException
        try
        {
            //обнуляем счетчик попыток запуска сервиса после перезагрузки
            final SharedPreferences.Editor editor = new NullSafeEditor(settings).editor;
            if (editor != null)
            {
                editor.putInt("boot_autostart_run_counter", 0).apply();
            }

            //запускаем сервис
            final Intent serviceIntent = new Intent(context, DBService.class);
            serviceIntent.setAction("ru.lanlaren.acontactnextdonateedition.dbserviceaction.startforeground");
            // A null context makes this throw. The catch below logs that failure, as it does any
            // other.
            context.startService(serviceIntent);
        }
        catch (Exception e)
        {
            ContactUtils.logError("AGC_OBCR", e);
        }
    }

    public OnBootCompletedReceiver()
    {
        String tag = ContactUtils.TAG;
    }

}
