/*
 * Handles a dialog choice whose effect depends on the mode given to the constructor. Mode 0 picks
 * a voice recorder engine. Modes 1 to 3 set the grouping for the contacts, history and favorites
 * lists. Any other mode sets the favorites filter. Each branch writes the choice into MainActivity
 * statics and a preference, then refreshes the lists and reapplies the theme.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnextdonateedition.R;

public final class ModeSelectListener implements DialogInterface.OnClickListener {

	/**
	 * Picks the switch branch. Every value outside 0 to 3 goes to the favorites filter branch.
	 */
	public final int mode;
	public final MainActivity activity;

	public ModeSelectListener(MainActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0:
			MainActivity activity = this.activity;
			String[] valArr = activity.getResources().getStringArray(R.array.voice_recorder_values);
			// In this branch, a negative or too-large which leaves all settings untouched.
			if (which >= 0 && which < valArr.length) {
				activity.saveStringPreference("voice_recorder_engine", valArr[which]);
				// The stored value must be an integer string, because it is parsed into
				// listRowStyle; a value of "2" sets listRowStyle to 2.
				MainActivity.listRowStyle = Integer.parseInt(valArr[which]);
				MainActivity.checkSelectVoiceRecorderEnabled = false;
				// The static flag and the stored flag are both cleared, so they stay in step.
				activity.putBooleanPreference("check_select_voice_recorder_enabled", false);
				activity.openDefaultAction();
			}
			break;

		case 1:
			MainActivity activity2 = this.activity;
			MainActivity.contactsGroupMode = which;
			// filterType copies the active grouping and then serves as the label index below.
			MainActivity.filterType = MainActivity.contactsGroupMode;
			activity2.putIntPreference("default_grouping_mode_contacts", MainActivity.contactsGroupMode);
			MainActivity.groupFilterLabel = activity2.getResources().getStringArray(R.array.grouping_modes_contacts)[MainActivity.filterType];
			activity2.applyListLayout();
			activity2.refreshContacts2();
			activity2.applyCurrentTheme();
			break;

		case 2:
			MainActivity activity3 = this.activity;
			// History maps the position through grouping_modes_history_values, so position 1
			// stores the second value in that array, not 1. The label below still uses the raw
			// position.
			MainActivity.alternateSortMode = activity3.getResources().getIntArray(R.array.grouping_modes_history_values)[which];
			MainActivity.filterType = MainActivity.alternateSortMode;
			activity3.putIntPreference("default_grouping_mode_history", MainActivity.alternateSortMode);
			MainActivity.groupFilterLabel = activity3.getResources().getStringArray(R.array.grouping_modes_history)[which];
			activity3.applyListLayout();
			activity3.refreshContacts2();
			activity3.applyCurrentTheme();
			break;

		case 3:
			MainActivity activity4 = this.activity;
			MainActivity.defaultSortMode = which;
			MainActivity.filterType = MainActivity.defaultSortMode;
			activity4.putIntPreference("default_grouping_mode_favorites", MainActivity.defaultSortMode);
			MainActivity.groupFilterLabel = activity4.getResources().getStringArray(R.array.grouping_modes_favorites)[MainActivity.filterType];
			activity4.applyListLayout();
			activity4.refreshContacts2();
			activity4.applyCurrentTheme();
			break;

		default:
			MainActivity activity5 = this.activity;
			MainActivity.favoritesFilterMode = which;
			MainActivity.defaultFilterMode = MainActivity.favoritesFilterMode;
			activity5.putIntPreference("default_filtering_mode_favorites", MainActivity.defaultFilterMode);
			// This branch sets filterText instead of groupFilterLabel and does not call
			// applyListLayout.
			MainActivity.filterText = activity5.getResources().getStringArray(R.array.filtering_modes_favorites)[MainActivity.defaultFilterMode];
			activity5.refreshContacts2();
			activity5.applyCurrentTheme();
			break;
		}
	}

}
