/*
 * Publishes a ThemeCatalogLoader's result on its ActivityCatalogCustomThemes. It hides the loading
 * image view, and the empty header placeholder too in full-screen mode. It then builds a new
 * ThemeAdapter over the activity's themes list, stores it in themeAdapter, attaches it to
 * themeListView, and shows a long toast when the list is empty.
 */
package ru.lanlaren.acontactnext;

import android.view.View;
import android.widget.Toast;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnextdonateedition.R;
import toast.ToastMaker;

public class ThemesLoadedRunnable implements Runnable {
    public final ActivityCatalogCustomThemes.ThemeCatalogLoader loader;

    @Override
    public void run() {
        if (myApplication.defaultTheme.fullScreenMode) {
            loader.activity.findViewById(R.id.activity_header_preview_empty).setVisibility(View.GONE);
        }
        loader.activity.fullScreenImageView.setVisibility(View.GONE);
        final ActivityCatalogCustomThemes themesActivity = loader.activity;
        themesActivity.themeAdapter = themesActivity.new ThemeAdapter(themesActivity, R.layout.activity_catalog_custom_themes_item_layout, themesActivity.themes);
        themesActivity.themeListView.setAdapter(themesActivity.themeAdapter);
        if (themesActivity.themes.size() == 0) {
            int id = R.string.no_objects_available;
            // loadFailed picks the message: the connection-error text for a failed load, the
            // no-objects text for a load that succeeded with nothing in it.
            if (themesActivity.loadFailed) {
                id = R.string.internet_connection_error;
            }
            ToastMaker.make(themesActivity, themesActivity.getResources().getText(id), Toast.LENGTH_LONG).toast.show();
        }
    }

    public ThemesLoadedRunnable(final ActivityCatalogCustomThemes.ThemeCatalogLoader themeCatalogLoader) {
        loader = themeCatalogLoader;
    }
}
