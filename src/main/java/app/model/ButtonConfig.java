/*
 * Describes one configurable button with three slots, indexed 0 to 2. Each slot holds a static
 * icon and action codes for click, long tap and double tap, plus a parallel set of "Na" action
 * codes. The main constructor fills these arrays, then stores a snapshot in copy, which getLabel,
 * setActions and setIcons rely on. loadPrefs overrides fields from preferences keyed by buttonId
 * plus a suffix, and savePrefs writes the same keys back, storing ints as strings. If the slots
 * disagree while differentActions is false, loadPrefs collapses every slot onto slot 2 and saves
 * at once.
 */
package app.model;

import android.util.Log;

import app.settings.PrefReader;

public class ButtonConfig
{
	public String buttonId;
	public 	String buttonName;
	public boolean hideButton;
	public boolean invisibleButton;
	public boolean	 showSelected;
	public int[] staticIcons = new int[3];
	public int[] onClickActions = new int[3];
	public int[] onLongTapActions = new int[3];
	public int[] onDoubleTapActions = new int[3];
	public int[] onClickNaActions = new int[3];
	public int[] onLongTapNaActions = new int[3];
	public int[] onDoubleTapNaActions = new int[3];
	/**
	 * Set to true for every slot by the main constructor; the copy constructor copies it, but
	 * nothing here reads it.
	 */
	public boolean[] enabled = new boolean[3];
	/**
	 * True when the three slots may hold different values. It is derived from allSame at
	 * construction and read from preferences in loadPrefs.
	 */
	public boolean differentActions;
	
	// snapshot of the values the button was created with
	public ButtonConfig copy;
	public boolean showAction;
	public int flags;
	public int sizeA;
	public int sizeB;
	public int sizeC;
	public boolean buttonLabel;
	/**
	 * The main constructor gives this its own copy of the extra array, or one element holding
	 * sizeB when extra is null.
	 */
	public int[] extraValues;

	public ButtonConfig(String buttonId, 
			String buttonName, 
			boolean buttonLabel, 
			int[] onClickActions, 
			int[] onLongTapActions, 
			int[] onDoubleTapActions, 
			boolean showAction,
			int[] staticIcons, 
			boolean showSelected,
			int flags,
			int sizeA,
			int sizeB,
			int sizeC) {
		// Chains with null extras, defaults for both Na click and Na long-tap arrays, and
		// hideButton false.
		this(buttonId, 
				buttonName, 
				buttonLabel, 
				onClickActions, 
				onLongTapActions, 
				onDoubleTapActions, 
				showAction, 
				staticIcons,
				showSelected,
				flags,
				sizeA,
				sizeB,
				sizeC,
				null,
				defaults,
				defaults,
				false);
	}

	public ButtonConfig(String buttonId, 
			String buttonName, 
			boolean buttonLabel, 
			int[] onClickActions, 
			int[] onLongTapActions, 
			int[] onDoubleTapActions, 
			boolean showAction,
			int[] staticIcons, 
			boolean showSelected,
			int flags,
			int sizeA,
			int sizeB,
			int sizeC,
			int[] extra) {
		this(buttonId, 
				buttonName, 
				buttonLabel, 
				onClickActions, 
				onLongTapActions, 
				onDoubleTapActions, 
				showAction, 
				staticIcons,
				showSelected,
				flags,
				sizeA,
				sizeB,
				sizeC,
				extra,
				defaults,
				defaults,
				false);
	}

	/**
	 * Reads elements 0 to 2 of every passed array, so each must have at least three elements. The
	 * double-tap Na slots always come from defaults, because no parameter supplies them.
	 */
	public ButtonConfig(String buttonId, 
			String buttonName, 
			boolean buttonLabel, 
			int[] onClickActions, 
			int[] onLongTapActions, 
			int[] onDoubleTapActions, 
			boolean showAction,
			int[] staticIcons, 
			boolean showSelected,
			int flags,
			int sizeA,
			int sizeB,
			int sizeC,
			int[] extra,
			int[] onClickNaActions, 
			int[] onLongTapNaActions, 
			boolean hideButton
			) 
	{
		this.hideButton = hideButton;
		invisibleButton = false;
		this.buttonId = buttonId;
		this.showAction = showAction;
		this.showSelected = showSelected;
		this.flags = flags;
		this.sizeA = sizeA;
		this.sizeB = sizeB;
		this.sizeC = sizeC;
		this.buttonLabel = buttonLabel;
		this.buttonName = buttonName;
		for (int i = 0; i < 3; i++) {
			enabled[i] = true;
			this.staticIcons[i] = staticIcons[i];
			this.onClickActions[i] = onClickActions[i];
			this.onLongTapActions[i] = onLongTapActions[i];
			this.onDoubleTapActions[i] = onDoubleTapActions[i];
			this.onClickNaActions[i] = onClickNaActions[i];
			this.onLongTapNaActions[i] = onLongTapNaActions[i];
			this.onDoubleTapNaActions[i] = defaults[i];
		}
		// Computed before the snapshot is taken, so copy carries the same value.
		differentActions = !allSame();
		// The snapshot is taken before extraValues is set, and the copy constructor skips flags,
		// sizes and extraValues, so those stay at their defaults in copy.
		copy = new ButtonConfig(this);
		if (extra != null) {
			extraValues = new int[extra.length];
			for (int i = 0; i < extra.length; i++) {
				extraValues[i] = extra[i];
			}
		} else {
			extraValues = new int[1];
			extraValues[0] = sizeB;
		}
	}

	/**
	 * Copies the identity, display flags and all seven arrays element by element into the object's
	 * own arrays. flags, sizes, extraValues and copy keep their defaults, so an object built here
	 * has a null copy.
	 */
	public ButtonConfig(ButtonConfig btn) {
		buttonId = btn.buttonId;
		showAction = btn.showAction;
		showSelected = btn.showSelected;
		buttonLabel = btn.buttonLabel;
		buttonName = btn.buttonName;
		hideButton = btn.hideButton;
		invisibleButton = btn.invisibleButton;
		differentActions = btn.differentActions;
		for (int i = 0; i < 3; i++) {
			staticIcons[i] = btn.staticIcons[i];
			onClickActions[i] = btn.onClickActions[i];
			onLongTapActions[i] = btn.onLongTapActions[i];
			onDoubleTapActions[i] = btn.onDoubleTapActions[i];
			onClickNaActions[i] = btn.onClickNaActions[i];
			onLongTapNaActions[i] = btn.onLongTapNaActions[i];
			onDoubleTapNaActions[i] = btn.onDoubleTapNaActions[i];
			enabled[i] = btn.enabled[i];
		}
	}

	/**
	 * Every read falls back to the current value, so a missing key leaves its field unchanged.
	 * Returns this so the call can be chained after construction.
	 */
	public ButtonConfig loadPrefs(final NullSafePreferences prefs) {
		showAction = prefs.getBoolean(buttonId + "_showaction", showAction);
		hideButton = prefs.getBoolean(buttonId + "_hidebutton", hideButton);
		invisibleButton = prefs.getBoolean(buttonId + "_invisiblebutton", invisibleButton);
		showSelected = prefs.getBoolean(buttonId + "_showselected", showSelected);
		buttonLabel = prefs.getBoolean(buttonId + "_buttonlabel", buttonLabel);
		buttonName = prefs.getString(buttonId + "_buttonname", buttonName);
		for (int i = 0; i < 3; i++) {
			staticIcons[i] = PrefReader.readInt(staticIcons[i], prefs, buttonId + "_staticicon_" + i);
			// with flag 2 set the click actions keep their current values
			if ((flags & 2) != 2) {
				onClickActions[i] = PrefReader.readInt(onClickActions[i], prefs, buttonId + "_onclick_" + i);
				onClickNaActions[i] = PrefReader.readInt(onClickNaActions[i], prefs, buttonId + "_onclick_notavaible_" + i);
			}
			onLongTapActions[i] = PrefReader.readInt(onLongTapActions[i], prefs, buttonId + "_onlongtap_" + i);
			onDoubleTapActions[i] = PrefReader.readInt(onDoubleTapActions[i], prefs, buttonId + "_ondbltap_" + i);
			onLongTapNaActions[i] = PrefReader.readInt(onLongTapNaActions[i], prefs, buttonId + "_onlongtap_notavaible_" + i);
			onDoubleTapNaActions[i] = PrefReader.readInt(onDoubleTapNaActions[i], prefs, buttonId + "_ondbltap_notavaible_" + i);
		}
		// When the key is absent, the flag is inferred from the loaded arrays: any difference
		// between slots gives true.
		differentActions = prefs.getBoolean(buttonId + "_different_actions", !allSame());
		// A stored false with disagreeing slots is repaired by copying slot 2 over slots 0 and 1
		// and saving. For example, click actions {1,1,4} become {4,4,4}.
		if (!differentActions && !allSame()) {
			copyFromIndex(2);
			savePrefs(prefs);
		}
		return this;
	}

	/**
	 * Writes every key that loadPrefs reads, including the click keys that loadPrefs skips under
	 * flag 2. An exception from any put is logged under "CBA", and commit is then never reached.
	 */
	public void savePrefs(final NullSafePreferences prefs)
	{
		try 
		{
			final NullSafeEditor editor = prefs.edit();
			editor.putBoolean(buttonId + "_showaction", showAction);
			editor.putBoolean(buttonId + "_hidebutton", hideButton);
			editor.putBoolean(buttonId + "_invisiblebutton", invisibleButton);
			editor.putBoolean(buttonId + "_showselected", showSelected);
			editor.putBoolean(buttonId + "_buttonlabel", buttonLabel);
			editor.putString(buttonId + "_buttonname", buttonName);

			editor.putBoolean(buttonId + "_different_actions", differentActions);
			for (int i = 0; i < 3; i++) {
				editor.putString(buttonId + "_staticicon_" + String.valueOf(i), String.valueOf(staticIcons[i]));
				editor.putString(buttonId + "_onclick_" + String.valueOf(i), String.valueOf(onClickActions[i]));
				editor.putString(buttonId + "_onlongtap_" + String.valueOf(i), String.valueOf(onLongTapActions[i]));
				editor.putString(buttonId + "_ondbltap_" + String.valueOf(i), String.valueOf(onDoubleTapActions[i]));
				editor.putString(buttonId + "_onclick_notavaible_" + String.valueOf(i), String.valueOf(onClickNaActions[i]));
				editor.putString(buttonId + "_onlongtap_notavaible_" + String.valueOf(i), String.valueOf(onLongTapNaActions[i]));
				editor.putString(buttonId + "_ondbltap_notavaible_" + String.valueOf(i), String.valueOf(onDoubleTapNaActions[i]));
			}
			editor.commit();
		} catch (Exception ex) {
			Log.e("CBA", ex.toString());
		}
	}

	/**
	 * The min parameter is used as a slot index. The method checks that slot in the six action
	 * arrays in a fixed order (click, long tap, double tap, then the three Na arrays) and returns
	 * the first value within from..to inclusive, or -1. For example, click 3 and long tap 12 with
	 * range 10..20 return 12. Static icons are not checked.
	 */
	public int findValueInRange(int min, int from, int to) {
		if (onClickActions[min] >= from && onClickActions[min] <= to) {
			return onClickActions[min];
		}
		if (onLongTapActions[min] >= from && onLongTapActions[min] <= to) {
			return onLongTapActions[min];
		}
		if (onDoubleTapActions[min] >= from && onDoubleTapActions[min] <= to) {
			return onDoubleTapActions[min];
		}
		if (onClickNaActions[min] >= from && onClickNaActions[min] <= to) {
			return onClickNaActions[min];
		}
		if (onLongTapNaActions[min] >= from && onLongTapNaActions[min] <= to) {
			return onLongTapNaActions[min];
		}
		if (onDoubleTapNaActions[min] >= from && onDoubleTapNaActions[min] <= to) {
			return onDoubleTapNaActions[min];
		}
		return -1;
	}

	/**
	 * An empty name falls back to the name the button was constructed with. A null buttonName
	 * would throw here.
	 */
	public String getLabel() {
		if (buttonName.length() > 0) {
			return buttonName;
		}
		return copy.buttonName;
	}

	/**
	 * True when any slot's icon differs from icon. For example, {5,5,7} with 5 gives true, and
	 * {5,5,5} gives false.
	 */
	public boolean hasOtherStaticIcon(int icon) {
		boolean found = false;
		for (int i : staticIcons) {
			if (icon != i) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Compares slots 1 and 2 against slot 0 across all seven arrays and returns false at the first
	 * difference.
	 */
	public boolean allSame() {
		int staticIcon = staticIcons[0];
		int onClick = onClickActions[0];
		int onLongTap = onLongTapActions[0];
		int onDoubleTap = onDoubleTapActions[0];
		int onClickNa = onClickNaActions[0];
		int onLongTapNa = onLongTapNaActions[0];
		int onDoubleTapNa = onDoubleTapNaActions[0];
		for (int i = 1; i < 3; i++) {
			if (staticIcons[i] != staticIcon) return false;
			if (onClickActions[i] != onClick) return false;
			if (onLongTapActions[i] != onLongTap) return false;
			if (onDoubleTapActions[i] != onDoubleTap) return false;
			if (onClickNaActions[i] != onClickNa) return false;
			if (onLongTapNaActions[i] != onLongTapNa) return false;
			if (onDoubleTapNaActions[i] != onDoubleTapNa) return false;
		}

		return true;
	}

	/**
	 * Fill values for the Na arrays that a constructor does not supply; the double-tap Na array
	 * always takes them.
	 */
	public static final int[] defaults = { 9, 9, 9 };

	/**
	 * All values of the source slot are read before any writes, and the loop then skips that slot.
	 * index must be 0 to 2.
	 */
	public void copyFromIndex(int index) {
		int staticIcon = staticIcons[index];
		int onClick = onClickActions[index];
		int onLongTap = onLongTapActions[index];
		int onDoubleTap = onDoubleTapActions[index];
		int onClickNa = onClickNaActions[index];
		int onLongTapNa = onLongTapNaActions[index];
		int onDoubleTapNa = onDoubleTapNaActions[index];
		for (int i = 0; i < 3; i++) 
			if (i != index) {
				staticIcons[i] = staticIcon;
				onClickActions[i] = onClick;
				onLongTapActions[i] = onLongTap;
				onDoubleTapActions[i] = onDoubleTap;
				onClickNaActions[i] = onClickNa;
				onLongTapNaActions[i] = onLongTapNa;
				onDoubleTapNaActions[i] = onDoubleTapNa;
			}
	}

	/**
	 * Updates click and long-tap actions, both normal and Na, in this object and in copy, so the
	 * snapshot follows the new values. copy is non-null only for objects built through the main
	 * constructor.
	 */
	public void setActions(int[] onClick, int[] onLongTap, int[] onClickNa, int[] onLongTapNa) {
		int i;
		i = 0;
		while ( i < 3) 
		{
			onClickActions[i] = onClick[i];
			onLongTapActions[i] = onLongTap[i];
			copy.onClickActions[i] = onClick[i];
			copy.onLongTapActions[i] = onLongTap[i];
			onClickNaActions[i] = onClickNa[i];
			onLongTapNaActions[i] = onLongTapNa[i];
			copy.onClickNaActions[i] = onClickNa[i];
			copy.onLongTapNaActions[i] = onLongTapNa[i];
			i++;
		}
	}

	/**
	 * Updates icons and long-tap actions, both normal and Na, in this object and in copy. Like
	 * setActions, it needs a non-null copy.
	 */
	public void setIcons(int[] onLongTap, int[] onLongTapNa, int[] icons) {
		for (int i = 0; i < 3; i++) {
			staticIcons[i] = icons[i];
			copy.staticIcons[i] = icons[i];
			onLongTapActions[i] = onLongTap[i];
			copy.onLongTapActions[i] = onLongTap[i];
			onLongTapNaActions[i] = onLongTapNa[i];
			copy.onLongTapNaActions[i] = onLongTapNa[i];
		}
	}
}
