/*
 * Loads and saves one set of contact-list display options in the default SharedPreferences, keyed
 * by orientation, view mode and submode. The constructor stores the context and the key parts,
 * then loads at once, so the fields hold stored or default values right after construction.
 * Callers change the package-visible fields and call SaveViewModeSettings to keep them. Both
 * methods build the same key suffix and key names, so a value written by one is the value read by
 * the other.
 */
package ru.lanlaren.acontactnext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MainListViewModeSettings {
	boolean ShowPhoto = false;
	int PhotoSize = 0;
	int ColumnsNumber = 0;
	boolean ShowSections = false;
	int mViewMode = 0;
	int mViewSubmode = 0;
	boolean mPortrait = false;
	boolean HideDisplayName = false;
	boolean HideNickName = false;
	boolean HideOrgTitle = false;
	boolean HidePhones = false;
	boolean HideLastContacted = false;
	boolean ShowRightButton = false;
	boolean ShowDivider = false;
	boolean HideNote = false;
	
	boolean SearchDisplayName = false;
	boolean SearchNickName = false;
	boolean SearchOrgTitle = false;
	boolean SearchPhones = false;
	boolean SearchNote = false;
	
	/**
	 * Indexes 0 to 16, one for each persisted setting above, in declaration order; the key parts
	 * mViewMode, mViewSubmode and mPortrait have none.
	 */
	public static final int FIELD_ColumnsNumber = 0;
	public static final int FIELD_ShowSections = 1;
	public static final int FIELD_ShowPhoto = 2;
	public static final int FIELD_PhotoSize = 3;
	public static final int FIELD_HideDisplayName = 4;
	public static final int FIELD_HideNickName = 5;
	public static final int FIELD_HideOrgTitle = 6;
	public static final int FIELD_HidePhones = 7;
	public static final int FIELD_HideLastContacted = 8;
	public static final int FIELD_ShowRightButton = 9;
	public static final int FIELD_ShowDivider = 10;
	public static final int FIELD_HideNote = 11;
	public static final int FIELD_SearchDisplayName = 12;
	public static final int FIELD_SearchNickName = 13;
	public static final int FIELD_SearchOrgTitle = 14;
	public static final int FIELD_SearchPhones = 15;
	public static final int FIELD_SearchNote = 16;
	
	
	/**
	 * Static, so every instance shares one context, and each new instance replaces it for all the
	 * others.
	 */
	private static Context mContext = null;
    
	public MainListViewModeSettings(Context context, boolean portrait, int viewmode, int viewsubmode) {	    	
		mContext = context;
		mViewMode = viewmode;
		mViewSubmode = viewsubmode;
		mPortrait = portrait;
	    	LoadViewModeSettings();    	
	}
	
	public void LoadViewModeSettings() { 	
		// Example: mPortrait true, mode 1 and submode 2 give "_port1_2", so the column count is
		// read from "mlvms_ColumnsNumber_port1_2"; in landscape the suffix is "_land1_2".
		String sModeIdentifier = (mPortrait ? "_port" : "_land") + String.valueOf(mViewMode) + "_" + String.valueOf(mViewSubmode);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		// For mode 0 or below the default is 3 columns in portrait and 5 in landscape; any
		// positive mode defaults to 1 column.
		ColumnsNumber = prefs.getInt("mlvms_ColumnsNumber" + sModeIdentifier, mViewMode <= 0 && mPortrait ? 3 : mViewMode <= 0 ? 5 : 1);
		ShowSections = prefs.getBoolean("mlvms_ShowSections" + sModeIdentifier, mViewMode > 0);
		ShowPhoto = prefs.getBoolean("mlvms_ShowPhoto" + sModeIdentifier, true);
		// The default photo size is 56 for positive modes and 100 otherwise.
		PhotoSize = prefs.getInt("mlvms_PhotoSize" + sModeIdentifier, mViewMode > 0 ? 56 : 100);			
		
		// Hide flags are stored under keys named mlvms_Show..., and the stored boolean is the Hide
		// value itself; SaveViewModeSettings writes the same keys, so renaming a key on one side
		// only loses the stored values.
		HideDisplayName = prefs.getBoolean("mlvms_ShowDisplayName" + sModeIdentifier, false);
		HideNickName = prefs.getBoolean("mlvms_ShowNickName" + sModeIdentifier, mViewMode <= 0);
		HideOrgTitle = prefs.getBoolean("mlvms_ShowOrgTitle" + sModeIdentifier, mViewMode <= 0);
		HidePhones = prefs.getBoolean("mlvms_ShowPhones" + sModeIdentifier, mViewMode <= 0);
		HideLastContacted = prefs.getBoolean("mlvms_ShowLastContacted" + sModeIdentifier, mViewMode <= 0);
		
		ShowRightButton = prefs.getBoolean("mlvms_ShowRightButton" + sModeIdentifier, mViewMode > 0);	
		ShowDivider = prefs.getBoolean("mlvms_ShowDivider" + sModeIdentifier, mViewMode > 0);
		HideNote = prefs.getBoolean("mlvms_ShowNote" + sModeIdentifier, mViewMode <= 0);
		
		// These defaults test mViewMode != 0, not <= 0 as above, so a negative mode defaults to
		// hiding these fields and searching them, while mode 0 hides them and does not search
		// them.
		SearchDisplayName = prefs.getBoolean("mlvms_SearchDisplayName" + sModeIdentifier, true);
		SearchNickName = prefs.getBoolean("mlvms_SearchNickName" + sModeIdentifier, mViewMode != 0);
		SearchOrgTitle = prefs.getBoolean("mlvms_SearchOrgTitle" + sModeIdentifier, mViewMode != 0);
		SearchPhones = prefs.getBoolean("mlvms_SearchPhones" + sModeIdentifier, mViewMode != 0);
		SearchNote = prefs.getBoolean("mlvms_SearchNote" + sModeIdentifier, mViewMode != 0);
	}

	
	public void SaveViewModeSettings() {		
	    	// Must match the suffix built in LoadViewModeSettings, or saved values land under keys
	    	// that are never read.
	    	String sModeIdentifier = (mPortrait ? "_port" : "_land") + String.valueOf(mViewMode) + "_" + String.valueOf(mViewSubmode);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("mlvms_ColumnsNumber" + sModeIdentifier, ColumnsNumber);
		editor.putBoolean("mlvms_ShowSections" + sModeIdentifier, ShowSections);
		editor.putBoolean("mlvms_ShowPhoto" + sModeIdentifier, ShowPhoto);
		editor.putInt("mlvms_PhotoSize" + sModeIdentifier, PhotoSize);
		editor.putBoolean("mlvms_ShowDisplayName" + sModeIdentifier, HideDisplayName);
		editor.putBoolean("mlvms_ShowNickName" + sModeIdentifier, HideNickName);
		editor.putBoolean("mlvms_ShowOrgTitle" + sModeIdentifier, HideOrgTitle);
		editor.putBoolean("mlvms_ShowPhones" + sModeIdentifier, HidePhones);
		editor.putBoolean("mlvms_ShowLastContacted" + sModeIdentifier, HideLastContacted);
		editor.putBoolean("mlvms_ShowRightButton" + sModeIdentifier, ShowRightButton);
		editor.putBoolean("mlvms_ShowDivider" + sModeIdentifier, ShowDivider);
		editor.putBoolean("mlvms_ShowNote" + sModeIdentifier, HideNote);
		
		editor.putBoolean("mlvms_SearchDisplayName" + sModeIdentifier, SearchDisplayName);
		editor.putBoolean("mlvms_SearchNickName" + sModeIdentifier, SearchNickName);
		editor.putBoolean("mlvms_SearchOrgTitle" + sModeIdentifier, SearchOrgTitle);
		editor.putBoolean("mlvms_SearchPhones" + sModeIdentifier, SearchPhones);
		editor.putBoolean("mlvms_SearchNote" + sModeIdentifier, SearchNote);

		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}
	
	
}
