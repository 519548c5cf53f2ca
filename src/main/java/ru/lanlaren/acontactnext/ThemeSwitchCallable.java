/*
 * Callable that opens the theme selection screen in mode 1, waiting for its result, and returns
 * null.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import ru.lanlaren.acontactnextdonateedition.R;

public class ThemeSwitchCallable implements Callable {

    public final MainActivity.QuickSettingsTask outer;

    public ThemeSwitchCallable(MainActivity.QuickSettingsTask outer) {
        this.outer = outer;
    }

    @Override
    public Object call() {
        Activity activity = outer.activity;
        activity.getString(R.string.pref_title_select_theme);
        Intent switchThemeIntent = new Intent(activity, SwitchThemeActivity.class);
        // Mode 1 is passed under the key switch_theme_mode for SwitchThemeActivity to read.
        switchThemeIntent.putExtra("switch_theme_mode", 1);
        // Request code 121 keeps this result apart from the theme catalog (122) and the
        // configurations catalog (123).
        activity.startActivityForResult(switchThemeIntent, 121);
        return null;
    }
}
