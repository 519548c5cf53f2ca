/*
 * Rewrites the action sets of the dialpad left button from the bottom_menu_mode list preference,
 * saves the button, and rebuilds that button's preference screen so its title, summary and any
 * open dialog match. The click handler reads the mode from the preference screen and updates the
 * shared ButtonConfig stored in MainActivity.buttonConfigs under cba_dialpad_leftbutton. It
 * persists that config through NullSafePreferences, repopulates the child screen through the
 * Preferences activity, and then notifies the parent screen's adapter.
 */
package app.settings;

import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;

import java.util.HashMap;

import app.model.ButtonConfig;
import app.model.NullSafePreferences;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.preferencecontrols.AGCPreferenceList;
import ru.lanlaren.acontactnextdonateedition.R;

// Applies the bottom-menu mode to the dialpad left button and refreshes its preference screen.

public class DialpadButtonClickListener implements DialogInterface.OnClickListener {

    public final Preferences preferences;

    public DialpadButtonClickListener(final Preferences preferences) {
        this.preferences = preferences;
    }

    /** Applies the current bottom-menu mode to the dialpad left button and
     * refreshes its configuration screen.
     * @param dialog The clicked dialog.
     * @param which  Unused.
     */
    @Override
    public void onClick(final DialogInterface dialog,
                        final int which) {
        final PreferenceScreen preferenceScreen =
                this.preferences.getPreferenceScreen();
        final ListPreference bottomMenuPreference =
                (AGCPreferenceList) preferenceScreen.findPreference(
                        "bottom_menu_mode");

        // Nothing happens when the bottom_menu_mode preference is not on the current screen.
        if (bottomMenuPreference != null) {
            // The stored list value is parsed as an int. Modes 0 and 1 each install fixed action
            // sets, and any other value keeps the current actions but still saves and refreshes.
            final int disabledButton = Integer.valueOf(
                    bottomMenuPreference.getValue());
            final ButtonConfig dialpadButton =
                    (ButtonConfig) ((HashMap) MainActivity.buttonConfigs).get("cba_dialpad_leftbutton");

            if (disabledButton == 0) {
                dialpadButton.setActions(
                        new int[]{45, 45, 45},
                        new int[]{46, 46, 46},
                        new int[]{7, 7, 7},
                        new int[]{5, 5, 5});
            }
            else if (disabledButton == 1) {
                // Mode 1 moves the pair used in the last two slots of mode 0 into the first two
                // slots and resets the last two to ButtonConfig.defaults.
                dialpadButton.setActions(
                        new int[]{7, 7, 7},
                        new int[]{5, 5, 5},
                        ButtonConfig.defaults,
                        ButtonConfig.defaults);
            }

            dialpadButton.savePrefs(new NullSafePreferences(this.preferences));

            // An empty buttonName falls back to the name held by the copy config.
            final String buttonName =
                    dialpadButton.buttonName.length() > 0 ?
                            dialpadButton.buttonName : dialpadButton.copy.buttonName;
            final PreferenceScreen dialpadScreen =
                    (PreferenceScreen) this.preferences.findPreference(
                            "cba_dialpad_leftbutton");
            final PreferenceScreen parentScreen =
                    this.preferences.getParentScreen(dialpadScreen);
            // The screen is cleared first so populateButtonScreen rebuilds it from the config just
            // saved.
            dialpadScreen.removeAll();
            this.preferences.populateButtonScreen(parentScreen, dialpadScreen,
                    "cba_dialpad_leftbutton");
            dialpadScreen.setTitle(
                    this.preferences.getString(R.string.cba_button_title).
                            replace("%s", buttonName));

            // sizeC equal to 3 selects the no-button summary template; %s in either template is
            // replaced by the button name, and a space is appended before the action text.
            final StringBuilder summary = new StringBuilder(
                    this.preferences.getString(
                            dialpadButton.sizeC == 3 ?
                                    R.string.cba_button_nobutton_summary :
                                    R.string.cba_button_button_summary).
                            replace("%s", buttonName)).append(" ");
            final int firstActionId = dialpadButton.sizeA;
            final String firstActionSummary;
            // sizeA 0, 1 or 2 picks the bottom menu, top menu or dialpad label; for example sizeA
            // 1 yields the summary, a space, then the top-menu string, while other values append
            // nothing.
            if (firstActionId == 0) {
                firstActionSummary = this.preferences.getString(
                        R.string.cba_button_bottom_menu);
            }
            else if (firstActionId == 1) {
                firstActionSummary = this.preferences.getString(
                        R.string.cba_button_top_menu);
            }
            else if (firstActionId == 2) {
                firstActionSummary = this.preferences.getString(
                        R.string.cba_button_dialpad);
            }
            else {
                firstActionSummary = "";
            }

            dialpadScreen.setSummary(summary.append(firstActionSummary).toString());

            // If the button screen is currently shown as a dialog, its title is updated too.
            if (dialpadScreen.getDialog() != null) {
                dialpadScreen.getDialog().setTitle(
                        this.preferences.getString(R.string.cba_button_title).
                                replace("%s", buttonName));
            }

            ((BaseAdapter) parentScreen.getRootAdapter()).
                    notifyDataSetChanged();
        }
    }

}
