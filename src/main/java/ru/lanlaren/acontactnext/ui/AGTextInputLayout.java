/*
 * A text input layout that skips setError and setHelperText calls that change nothing. It switches
 * the matching display on or off according to whether the layout shows an error or helper text. When the shown text
 * actually changes, it calls the parent's requestChildFocus for this view.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class AGTextInputLayout extends TextInputLayout
{
	public AGTextInputLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void setError(CharSequence error)
	{
		// Null replacing null does nothing at all.
		if(getError() != null || error != null)
		{
			// The old error must be read before super.setError replaces it.
			boolean changed =
					getError() == null || error == null
					|| !getError().equals(error);
			
			super.setError(error);
			
			// The error display is turned on for a message and off for null, according to
			// isErrorEnabled().
			if(error != null && !isErrorEnabled())
				setErrorEnabled(true);
			else if(error == null && isErrorEnabled())
				setErrorEnabled(false);
			
			// Calls the parent as if this view had gained focus. It throws NullPointerException
			// while the view has no parent.
			if(changed)	getParent().requestChildFocus(this, this);
		}
	}
	
	@Override
	public void setHelperText(CharSequence helperText)
	{
		if(getHelperText() != null || helperText != null)
		{
			boolean changed =
					getHelperText() == null || helperText == null
					|| !getHelperText().equals(helperText);
			
			super.setHelperText(helperText);
			
			// Works like the error case, using isHelperTextEnabled().
			if(helperText != null && !isHelperTextEnabled())
				setHelperTextEnabled(true);
			else if(helperText == null && isHelperTextEnabled())
				setHelperTextEnabled(false);
			
			if(changed) getParent().requestChildFocus(this, this);
		}
	}
}
