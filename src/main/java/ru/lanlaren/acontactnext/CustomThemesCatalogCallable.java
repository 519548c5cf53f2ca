/*
 * Callable that opens the custom-themes catalog screen from the quick-settings task's activity,
 * waiting for its result, and returns null.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import ru.lanlaren.acontactnextdonateedition.R;

public class CustomThemesCatalogCallable implements Callable {

    public final MainActivity.QuickSettingsTask outer;

    public CustomThemesCatalogCallable(MainActivity.QuickSettingsTask outer) {
        this.outer = outer;
    }

    @Override
    public Object call() {
        Activity activity = outer.activity;
        activity.getString(R.string.catalog_of_custom_themes_title);
        Intent catalogIntent = new Intent(activity, ActivityCatalogCustomThemes.class);
        // Request code 122 keeps this catalog's result apart from the configurations catalog (123)
        // and the theme switch (121).
        activity.startActivityForResult(catalogIntent, 122);
        return null;
    }
}
