package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;

import app.settings.ContactUtils;
import ru.lanlaren.acontactnextdonateedition.R;

/** The contact widget, placed, configured and tapped as a launcher does. */
@RunWith(RobolectricTestRunner.class)
public class ContactWidgetTest {
    static {
        // A spinner tells its listener of a selection as Android does (only a change, after layout), not on every setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void contactWidgetIsConfiguredWithAContactAndCallsItOnTap() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetContact.class, R.layout.widget_contact);
        Activity configure = Robolectric.buildActivity(WidgetContactConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup().get();
        // Nothing is configured yet, so the contact picker opens at once; it answers as SelectContactActivity does.
        Intent picker = shadowOf(configure).getNextStartedActivityForResult().intent;
        assertEquals(SelectContactActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(configure).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PHONE_NUMBER", "+15550100")
                .putExtra("CONTACT_NAME", "Ann Smith").putExtra("CONTACT_ID", 1L));
        configure.findViewById(R.id.add_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());

        android.view.View widget = widgets.getViewFor(id);
        assertEquals("Ann Smith", ((TextView) widget.findViewById(R.id.appwidget_displayname_center_shadow)).getText().toString());
        widget.findViewById(R.id.appwidget_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("+15550100", call.getData().getSchemeSpecificPart());
    }

    /** A widget's cached picture that no longer decodes (a half-written file) gives no picture instead of a crash. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadableCachedPictureGivesNoBitmap() throws Exception {
        File broken = new File(app.getFilesDir(), "widget_widget_1.png");
        Files.write(broken.toPath(), "not a picture".getBytes());
        assertNull(ContactUtils.loadBitmapFromFile(broken));
    }
}
