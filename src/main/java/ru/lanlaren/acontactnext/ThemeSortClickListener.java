/*
 * Applies a choice from the sort dialog. If the clicked index differs from the activity's
 * navigatorMode, it is stored as the new mode and a new ThemeLoadTask starts with "1". Choosing
 * the current mode does nothing.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;

public class ThemeSortClickListener implements DialogInterface.OnClickListener {
    public final SwitchThemeActivity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int n) {
        if (activity.navigatorMode != n) {
            final SwitchThemeActivity themeActivity = activity;
            themeActivity.navigatorMode = n;
            themeActivity.new ThemeLoadTask().execute("1");
        }
    }

    public ThemeSortClickListener(final SwitchThemeActivity activity) {
        this.activity = activity;
    }
}
