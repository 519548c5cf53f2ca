/*
 * Provides a checkbox preference bound to one themed picture icon, chosen by the preference key.
 * Checking it opens a file chooser whose handlers store the chosen image for that icon. Unchecking
 * it deletes the stored picture and reloads the icon.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlaren.android.filedialogs.FileDialogs;

import compat.ApiCheck;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;

import app.preference.ui.PicturePathHandler;
import app.preference.ui.PictureStateUpdater;
import app.preference.ui.PictureUriHandler;

import app.ui.FileChooserDialog;

import app.model.IconDrawables;

public class AGPicturePreference extends CheckBoxPreference
{
	public static final int defaultIndex = 0;
	public AGPicturePreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		bindPreferenceListener();
	}

	public AGPicturePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		bindPreferenceListener();
	}

	public AGPicturePreference(Context context)
	{
		super(context);
		bindPreferenceListener();
	}
	/**
	 * A key of 21 characters or fewer, or one naming no entry in pictureIcons, leaves the
	 * preference with no icon and no listener.
	 */
	public final void bindPreferenceListener()
	{
		final String key = getKey();
		if(key == null || key.length() <= 21)
			return;

		// the part of the key after its fixed prefix names the picture icon
		final String pictureKey = key.substring(21);
		if(!myApplication.defaultTheme.pictureIcons.containsKey(pictureKey))
			return;

		final IconDrawables icon = myApplication.defaultTheme.pictureIcons.get(pictureKey);
		if(icon != null)
			setIcon(icon.getMainIcon());

		// Always returns true, so the checkbox keeps its new state even while picking is still
		// under way.
		setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1)
			{
				if(arg1 instanceof Boolean)
				{
					// Set before either branch, so it is also set when the box is unchecked.
					MainActivity.callInProgress = true;
					if((Boolean)arg1)
					{
						// The in-app chooser is used when ApiCheck.isAvailable() is true;
						// otherwise FileDialogs is launched with PictureUriHandler.
						if(ApiCheck.isAvailable())
						{
							FileChooserDialog dialog = new FileChooserDialog(getContext(), "FileOpen", new PicturePathHandler(AGPicturePreference.this, icon), new PictureStateUpdater(AGPicturePreference.this, icon),
								myApplication.currentTheme, 2, 60);
							dialog.extension = ".png";
							// Only icons of type 7 accept jpg, jpeg, gif and webp in addition to
							// png; the same rule shapes the FileDialogs extension list below.
							if(icon.iconType == 7)
							{
								dialog.jpgExtension = ".jpg";
								dialog.jpegExtension = ".jpeg";
								dialog.gifExtension = ".gif";
								dialog.webpExtension = ".webp";
							}
							dialog.defaultName = "";
							dialog.folderMode = false;
							dialog.show(true);
							return true;
						}

						FileDialogs.launch(getContext(), 0, icon.iconType == 7 ? new String[]{".png", ".jpg", ".jpeg", ".gif", ".webp"} : new String[]{".png"}, "", null, new PictureUriHandler(AGPicturePreference.this, icon));
					}
					else
					{
						// The icon is reloaded after deletion so that the row shows its icon
						// without the deleted picture.
						ContactUtils.deletePictureFile(icon.iconName);
						icon.reloadIcons();
						AGPicturePreference.this.setIcon(icon.getMainIcon());
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);
		CheckBox chk = view.findViewById(android.R.id.checkbox);
		if(chk != null && myApplication.defaultTheme != null)
		{
			chk.setButtonDrawable(myApplication.defaultTheme.getCheckBoxDrawable());
		}

		TextView title = view.findViewById(android.R.id.title);
		TextView summary = view.findViewById(android.R.id.summary);
		if(myApplication.currentTheme != null)
		{
			if(title != null)
				title.setTextColor(myApplication.currentTheme.titleTextColor);
			if(summary != null)
				summary.setTextColor(myApplication.currentTheme.summaryTextColor);
		}
	}

}
