/*
 * Rebuilds the theme list once themes are loaded. It hides the full-screen preview image, and in
 * full-screen mode the empty header preview too. It then installs a fresh adapter over the loaded
 * themes, sets the subtitle for the current navigator mode and scrolls to the theme whose id
 * matches the task's selected id. Everything is reached through owner.outer, so this must run on
 * the UI thread after the themes list is filled.
 */
package ru.lanlaren.acontactnext;

import android.view.View;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnextdonateedition.R;

public class ThemePreviewUpdater
        implements Runnable {

    public final SwitchThemeActivity.ThemeLoadTask owner;

    public ThemePreviewUpdater(SwitchThemeActivity.ThemeLoadTask task) {
        owner = task;
    }

    public void run() {
        if (ContactUtils.isFullScreenMode()) {
            owner.outer.findViewById(R.id.activity_header_preview_empty).setVisibility(View.GONE);
        }
        owner.outer.fullScreenImage.setVisibility(View.GONE);
        int index = 0;
        SwitchThemeActivity owner2 = owner.outer;
        owner2.themeAdapter = owner2.new ThemeAdapter(owner.outer, R.layout.theme_select_preview_item, owner.outer.themes);
        owner.outer.themeListView.setAdapter(owner.outer.themeAdapter);
        // navigatorMode indexes the string array directly, so it must be within that array's
        // bounds.
        owner.outer.subtitleView.setText(owner.outer.getResources().getStringArray(R.array.grouping_modes_standard_themes)[owner.outer.navigatorMode]);
        if (owner.selectedThemeId != -1) {
            // No selection is applied when the requested theme is not in the list
            while (true) {
                if (index >= owner.outer.themes.size()) {
                    return;
                }
                if (owner.outer.themes.get(index).styleId == owner.selectedThemeId) {
                    break;
                }
                index++;
            }
        }
        // When no theme was requested, index is still 0, so the list starts at the top.
        owner.outer.themeListView.setSelection(index);
    }
}
