/*
 * Holds one list or menu entry: an icon, title, subtitle, position and count, optional choice
 * strings, and either a callback or a checked state. The checked state keeps its starting value in
 * initialChecked next to the live checked flag.
 */
package app.model;

import android.graphics.drawable.Drawable;

import java.util.concurrent.Callable;

public class ActionItem 
{
	public Drawable icon;
	public String title;
	public String subtitle;
	public int position;
	public int count;
	public String[] choices;
	public Callable callback = null;
	public boolean initialChecked;
	public boolean checked;

	public ActionItem(int position, int count, Drawable iicn, String title, String subtitle, String[] choices, Callable call) {
		// Chains with initialChecked false and then sets the callback, so items built with a
		// callback always start unchecked.
		this(position, count, iicn, title, subtitle, choices, false);
		callback = call;
	}

	public ActionItem(int position, int count, Drawable iicn, String title, String subtitle, String[] choices, boolean initialChecked) {
		this.position = position;
		this.count = count;
		icon = iicn;
		this.title = title;
		this.subtitle = subtitle;
		this.choices = choices;
		this.initialChecked = this.checked = initialChecked;
	}
}
