package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.ThemeItem;
import ru.lanlaren.acontactnext.myApplication;

/** The theme engine: colours, backgrounds and text styles come from the theme and the user's settings and reach the views. */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void userColoursOverrideTheThemeAndReachTheViews() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeManager plain = new ThemeManager(context);
        assertFalse(plain.isCustomColors());
        int themeText = plain.textColor;

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("clr_theme_color_activity_text", Color.RED)
                .putBoolean("font_name_text_style_change_default", true)
                .putInt("font_name_text_style_font_size", 20)
                .putBoolean("cbs_listview_other_screens_change_background", true)
                .commit();
        ThemeManager theme = new ThemeManager(context);
        assertEquals(Color.RED, theme.textColor);
        assertEquals(themeText, theme.colorEntries.get("clr_theme_color_activity_text").themecolor);
        assertTrue(theme.isCustomColors());
        assertTrue(theme.listBackground.change_background);
        assertFalse(theme.headerBackground.change_background);

        TextView view = new TextView(context);
        theme.applyTextStyle(view, theme.nameTextStyle, theme.textColor);
        assertEquals(Color.RED, view.getCurrentTextColor());
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());
        assertEquals(px, view.getTextSize(), 0.5f);

        theme.applyDefaultTheme();
        assertEquals(themeText, theme.textColor);
        assertFalse(theme.isCustomColors());
    }

    @Test
    public void standardThemeGivesTheBaseColours() {
        myApplication.appContext = RuntimeEnvironment.getApplication();
        ThemeItem item = new ThemeItem();
        item.applicationBackgroundColor = Color.BLACK;
        item.textColorPrimary = Color.WHITE;
        item.textColorSecondary = Color.GRAY;
        item.dividerColor = Color.DKGRAY;
        ThemeManager theme = new ThemeManager(item, 1, false, false);
        assertEquals(Color.WHITE, theme.textColor);
        assertEquals(Color.BLACK, theme.mainBackgroundColor);
        assertEquals(Color.GRAY, theme.commentColor);
        assertEquals(Color.DKGRAY, theme.dividerColor);
        assertTrue(theme.isDarkTheme());
    }
}
