/*
 * Keeps a MultiRowsRadioGroup's buttons in step with its rows. When a ViewGroup is added directly
 * to the group, every RadioButton collected from it is registered with the group. When one is
 * removed, its buttons lose their checked-change listener. Children that are not ViewGroups, or
 * whose parent is not the group, are ignored.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;

import ru.lanlaren.acontactnext.ui.MultiRowsRadioGroup;

public class RadioGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
		public final MultiRowsRadioGroup group;
		
		public RadioGroupHierarchyListener(MultiRowsRadioGroup group)
		{
			this.group = group;
		}
		
		@Override
		public void onChildViewAdded(View parent, View child) {
			if ((parent==group)&&(child instanceof ViewGroup))
			{
				ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();
				group.collectRadioButtons((ViewGroup)child, buttons);
				for (RadioButton view : buttons)
					group.registerButton(view);
			}
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
			if ((parent==group)&&(child instanceof ViewGroup))
			{
				ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();
				group.collectRadioButtons((ViewGroup)child, buttons);
				for (RadioButton view : buttons)
					view.setOnCheckedChangeListener(null);
			}
		}
	}
