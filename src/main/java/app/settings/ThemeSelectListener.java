/*
 * Scrolls the theme list when a dialog item is chosen. Item id selects list position id times 5
 * below navigatorMode 2, and id times 20 otherwise, so id 3 gives 15 or 60.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.SwitchThemeActivity;

public class ThemeSelectListener implements DialogInterface.OnClickListener {
	public final SwitchThemeActivity activity;
	
	public ThemeSelectListener(SwitchThemeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.themeListView.setSelection((activity.navigatorMode < 2 ? 5 : 20) * id);
	}
}
