package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ru.lanlaren.acontactnextdonateedition.R;

/** The two launcher widgets, placed and tapped as a launcher does. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent tap(Class<? extends AppWidgetProvider> provider, int layout) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(provider, layout);
        widgets.getViewFor(id).findViewById(R.id.imageViewWidgetLauncherContacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void contactsAndFavouritesWidgetsOpenTheirModes() {
        Intent contacts = tap(WidgetLauncherProviderContacts.class, R.layout.widget_launcher_contacts);
        assertEquals(MainActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("ru.lanlaren.acontactnextdonateedition.contacts", contacts.getAction());
        Intent favorites = tap(WidgetLauncherProviderFavorites.class, R.layout.widget_launcher_favorites);
        assertEquals("ru.lanlaren.acontactnextdonateedition.favorites", favorites.getAction());

        // the running main screen takes the widgets' intents and shows the mode
        ScreensTestSupport.bindDbService();
        MainActivity main = ScreensTestSupport.startMain();
        main.onNewIntent(favorites);
        ScreensTestSupport.settle();
        assertEquals(0, main.mainList.currentTab);
        main.onNewIntent(contacts);
        ScreensTestSupport.settle();
        assertEquals(2, main.mainList.currentTab);
        ContactsDatabase.instance = null; // a later test gets its own store
    }
}
