package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher icon that opens the main screen in its favorites mode (the action MainActivity reads in
 * SetIntentViewMode).
 */
public class LaunchFavoritesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent("ru.lanlaren.acontactnextdonateedition.favorites").setClass(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
