/*
 * Handles a click on a quick-settings row through the ActionItem that QuickSettingsAdapter stored
 * as the row's tag. An item with a callback has the callback run. An item without one has its
 * checked flag and check icon toggled, as a tap on the icon itself would do.
 */
package ru.lanlaren.acontactnext;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.model.ActionItem;

import java.util.concurrent.Callable;

import ru.lanlaren.acontactnextdonateedition.R;

public class SettingsItemClickListener implements AdapterView.OnItemClickListener {

    public SettingsItemClickListener(MainActivity.QuickSettingsTask outer) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActionItem innerPref = (ActionItem) view.getTag();
        // Rows without an ActionItem tag are ignored.
        if (innerPref == null) return;
        Callable callback = innerPref.callback;
        if (callback == null) {
            ImageView ivAction = (ImageView) view.findViewById(R.id.ivAction);
            // With no check icon in the row, nothing is toggled, so the flag and the picture
            // cannot drift apart.
            if (ivAction == null) return;
            innerPref.checked = !innerPref.checked;
            ivAction.setImageDrawable((innerPref.checked ? myApplication.defaultTheme.checkedIcon : myApplication.defaultTheme.uncheckedIcon).getDrawable());
        } else {
            // Any exception thrown by the callback is swallowed, so a failing action does not
            // crash the list.
            try {
                callback.call();
            } catch (Exception ignored) {

            }
        }
    }
}
