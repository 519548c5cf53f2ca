/*
 * A RadioGroup whose radio buttons may sit inside nested rows instead of being direct children.
 * registerButton gives such a button an id and hooks its check changes into the group. A hierarchy
 * listener is installed in the constructor. check is guarded against re-entry, so the calls that
 * run while the group updates button states cannot loop.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import app.ui.RadioGroupHierarchyListener;

public class MultiRowsRadioGroup extends RadioGroup
{
	public static final int DEFAULT_ROW = 0;
	
	public MultiRowsRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnHierarchyChangeListener(new RadioGroupHierarchyListener(this));
	}
	
	/**
	 * A button with no id gets a generated one, because check works by id. A button that is
	 * already checked becomes the group's selection.
	 */
	public void registerButton(final RadioButton radioButton)
	{
		int id = radioButton.getId();
		if(id == NO_ID)
		{
			id = View.generateViewId();
			radioButton.setId(id);
		}
		
		if(radioButton.isChecked()) check(id);
		
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				if(isChecked)
				{
					// The listener is detached while check runs, so changing this button's state
					// cannot call it again, and it is attached again afterwards.
					radioButton.setOnCheckedChangeListener(null);
					check(button.getId());
					radioButton.setOnCheckedChangeListener(this);
				}
			}
		});
	}
	
	public boolean checking = false;
	
	/**
	 * Walks the tree depth-first and appends radio buttons in layout order. It does not look
	 * inside a RadioButton, and it adds any nested ViewGroup's buttons at that point.
	 */
	public final void collectRadioButtons(ViewGroup root, ArrayList<RadioButton> available)
	{
		int childCount = root.getChildCount();
		for(int i = 0; i < childCount; i++)
		{
			View child = root.getChildAt(i);
			if(child instanceof RadioButton)
			{
				available.add((RadioButton)child);
			}
			else if(child instanceof ViewGroup)
			{
				collectRadioButtons((ViewGroup)child, available);
			}
		}
	}
	
	@Override
	public void check(int id)
	{
		// Calls that arrive while super.check is running, for example from button listeners, are
		// dropped. This leaves checking true if super.check throws.
		if(checking)
		{
			return;
		}
		
		checking = true;
		super.check(id);
		checking = false;
	}
}
