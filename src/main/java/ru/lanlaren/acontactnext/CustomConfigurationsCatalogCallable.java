/*
 * Callable that opens the custom-configurations catalog screen from the quick-settings task's
 * activity, waiting for its result, and returns null.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import ru.lanlaren.acontactnextdonateedition.R;

public class CustomConfigurationsCatalogCallable implements Callable {

    public final MainActivity.QuickSettingsTask outer;

    public CustomConfigurationsCatalogCallable(MainActivity.QuickSettingsTask outer) {
        this.outer = outer;
    }

    @Override
    public Object call() {
        Activity activity = outer.activity;
        activity.getString(R.string.catalog_of_custom_configurations_title);
        Intent catalogIntent = new Intent(activity, ActivityCatalogCustomConfigurations.class);
        // Request code 123 differs from the 122 and 121 used by the theme catalog and theme switch
        // callables, so a returned result can be matched to this catalog.
        activity.startActivityForResult(catalogIntent, 123);
        return null;
    }
}
