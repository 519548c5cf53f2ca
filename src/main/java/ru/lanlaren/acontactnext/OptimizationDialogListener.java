/*
 * On click, turns off the optimization and post-update setup preferences, dismisses the dialog,
 * then starts contact task 5 on the owning activity. Both preferences are written before the task
 * starts.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;

public class OptimizationDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        owner.getActivity().putBooleanPreference("settings_optimization_3", false);
        owner.getActivity().putBooleanPreference("show_dialog_initial_setup_after_updating", false);
        dialog.cancel();
        owner.getActivity().startContactTask(5L);
    }
    
    public final MainActivity.QuickSettingsTask owner;
    
    public OptimizationDialogListener(MainActivity.QuickSettingsTask owner) {
        this.owner = owner;
    }
}
