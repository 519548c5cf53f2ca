/*
 * Publishes the result of a ThemesLoadTask on its ActivityCatalogCustomConfigurations. It hides
 * the loading image view, and the empty header placeholder too in full-screen mode. It then builds
 * a ThemesAdapter over the activity's themes list, attaches it to the list view, and warns with a
 * long toast when the list is empty.
 */
package ru.lanlaren.acontactnext;

import android.view.View;
import android.widget.Toast;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnextdonateedition.R;
import toast.ToastMaker;

public class ConfigurationsLoadedRunnable implements Runnable {
    public final ActivityCatalogCustomConfigurations.ThemesLoadTask task;

    @Override
    public void run() {
        if (myApplication.defaultTheme.fullScreenMode) {
            task.activity.findViewById(R.id.activity_header_preview_empty).setVisibility(View.GONE);
        }
        task.activity.fullScreenImageView.setVisibility(View.GONE);
        final ActivityCatalogCustomConfigurations configurations = task.activity;
        // A new adapter is built on every run and stored on the activity, so later code reaches it
        // through configurations.adapter.
        configurations.adapter = configurations.new ThemesAdapter(configurations, R.layout.activity_catalog_custom_themes_item_layout, configurations.themes);
        configurations.listView.setAdapter(configurations.adapter);
        // An empty list is always reported with the connection-error text; this runnable has no
        // separate message for an empty catalog.
        if (configurations.themes.size() == 0) {
            ToastMaker.make(configurations, configurations.getResources().getText(R.string.internet_connection_error), Toast.LENGTH_LONG).toast.show();
        }
    }

    public ConfigurationsLoadedRunnable(final ActivityCatalogCustomConfigurations.ThemesLoadTask themesLoadTask) {
        task = themesLoadTask;
    }
}
