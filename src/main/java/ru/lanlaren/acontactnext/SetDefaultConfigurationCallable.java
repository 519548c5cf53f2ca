/*
 * Callable that asks the user, in a themed yes/no dialog, whether to set the default
 * configuration. Yes hands the activity to ResetDialogListener, and No hands it to
 * DismissDialogListener.
 */
package ru.lanlaren.acontactnext;

import android.app.AlertDialog;

import settings.DialogHelper;
import app.settings.DismissDialogListener;
import app.settings.ResetDialogListener;

import java.util.concurrent.Callable;

import ru.lanlaren.acontactnextdonateedition.R;

public class SetDefaultConfigurationCallable implements Callable {

    public final MainActivity.QuickSettingsTask outer;

    public SetDefaultConfigurationCallable(MainActivity.QuickSettingsTask outer) {
        this.outer = outer;
    }

    @Override
    public Object call() {
        MainActivity activity = outer.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The chained setters modify this same builder, so the create() below includes both
        // buttons.
        DialogHelper.buildQuestionDialog(builder, R.string.set_default_configuration_title, R.string.set_configuration_query, false)
                .setPositiveButton(android.R.string.yes, new ResetDialogListener(activity))
                .setNegativeButton(android.R.string.no, new DismissDialogListener(activity));
        AlertDialog dialog = builder.create();
        dialog.show();
        // Theming runs after show() because an AlertDialog creates its content views only once it
        // is shown.
        myApplication.defaultTheme.applyThemeToDialog(dialog, true);
        return null;
    }
}
