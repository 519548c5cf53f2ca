/*
 * On click, reads the ThemeItem stored as the view's tag and calls
 * SwitchThemeActivity.showFullScreen with 0 and the index fixed at construction. Views without a
 * tag are ignored.
 */
package ru.lanlaren.acontactnext;

import android.view.View;

import app.model.ThemeItem;

public class ThemeDisableClickListener implements View.OnClickListener {
    public final SwitchThemeActivity activity;
    public final int index;

    @Override
    public void onClick(final View view) {
        final ThemeItem themeItem = (ThemeItem) view.getTag();
        if (themeItem != null) {
            activity.showFullScreen(themeItem, 0, index);
        }
    }

    public ThemeDisableClickListener(final SwitchThemeActivity activity, final int index) {
        this.activity = activity;
        this.index = index;
    }
}
