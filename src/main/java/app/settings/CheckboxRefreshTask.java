/*
 * Listener that, on each sync call from the file chooser, resets a preference checkbox to the
 * enabled state of one slot of a view style.
 */
package app.settings;

import app.model.ViewStyle;
import app.ui.FileChooserDialog;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;

/**
 * Обновление состояния чекбокса
 */
public class CheckboxRefreshTask implements FileChooserDialog.CheckboxSyncListener {

    public final AGCheckboxPreference checkbox;
    public final ViewStyle style;
    public final int slot;

    public CheckboxRefreshTask(Preferences pref, AGCheckboxPreference checkbox,
                               ViewStyle style, int slot) {
        this.checkbox = checkbox;
        this.style = style;
        this.slot = slot;
    }

    @Override
    public void onSync() {
        // Reads the slot state from the style at call time, so any change made to the style before
        // this call is shown.
        checkbox.setChecked(style.isSlotEnabled(slot));
    }
}
