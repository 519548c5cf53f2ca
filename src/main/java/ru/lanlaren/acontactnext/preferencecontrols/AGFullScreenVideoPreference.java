/*
 * Provides a settings row tied to one per-contact video file, whose name comes from the preference
 * key. The row shows the video's thumbnail as its icon, and a side button that either deletes the
 * video or starts picking one. Tapping the row opens a full-screen looping player when a video
 * exists, and otherwise goes straight to picking. Picking copies the chosen file into the photos
 * directory, registers it in ContactUtils.videoNames and refreshes the icon.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaren.android.filedialogs.FileDialogs;
import com.yqritc.scalablevideoview.ScalableVideoView;

import compat.ApiCheck;

import app.settings.AppSettings2;
import app.settings.ContactUtils;

import app.callfilter.web.CommonUtils;

import app.picker.PickerCallback;

import java.io.File;
import java.io.IOException;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

import toast.ToastMaker;

import app.ui.FileChooserDialog;

import app.files.FileUtils;

public class AGFullScreenVideoPreference extends DialogPreference
{
	/**
	 * Captured on each onBindView and null until the row is first bound, so updateWidgetImage does
	 * nothing before then.
	 */
	public ImageView widgetImage;

	/**
	 * Null when the key is too short; ContactUtils is then asked about a null name.
	 */
	public String fileName;

	/**
	 * Both limits are passed unchanged to FileChooserDialog in pickVideo.
	 */
	public int maxSelection = 2;
	public int maxDuration = 60;

	public AGFullScreenVideoPreference(Context context)
	{
		super(context, null);
		initFromKey();
	}

	public AGFullScreenVideoPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initFromKey();
	}

	public AGFullScreenVideoPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initFromKey();
	}

	/**
	 * Runs from every constructor, so the name, icon and widget layout are set at construction.
	 * For example, a 15-character key leaves its last 4 characters as fileName; a key of 11
	 * characters or fewer gives null and keeps the default widget layout.
	 */
	public final void initFromKey()
	{
		String key = getKey();
		// the part of the key after its fixed prefix names the video file
		if(key != null && key.length() > 11)
		{
			fileName = key.substring(11);
		}
		else
			fileName = null;

		if(fileName != null)
		{
			updateIcon(fileName);
			setWidgetLayoutResource(R.layout.widget_right_imagebutton);
		}
	}

	/**
	 * Shows the theme's add icon when isAdd is true and the delete icon otherwise, so the button
	 * reflects what a click on it will do.
	 */
	public final void updateWidgetImage(boolean isAdd)
	{
		if(widgetImage == null)
			return;

		final AppSettings2 actualTheme = myApplication.defaultTheme;

		widgetImage.setImageDrawable((isAdd ? actualTheme.addButtonIcons : actualTheme.deleteButtonIcons).getMainIcon());
	}

	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);
		CheckBox chk = view.findViewById(android.R.id.checkbox);
		widgetImage = view.findViewById(R.id.widgetImageView);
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

		// Refreshed on every bind because the video may have been added or deleted since the last
		// bind.
		updateIcon(fileName);
		if(widgetImage == null)
			return;
		// A click deletes the existing video and then refreshes the icon, or picks a new one when
		// none exists.
		widgetImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(ContactUtils.hasVideo(fileName))
				{
					ContactUtils.deleteVideoFile(fileName);
					updateIcon(fileName);
				}
				else
					pickVideo();
			}
		});
	}

	@Override
	public View onCreateDialogView()
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because showDialog places the view into its own AlertDialog.
		final View view = inflater.inflate(R.layout.photo_video_preview, null);
		final ImageView imageView = view.findViewById(R.id.fullScreenImage);
		final ScalableVideoView videoView = view.findViewById(R.id.fullScreenVideo);

		// With no path the layout is returned without a source or click handler.
		String filePath = ContactUtils.getVideoPath(fileName);

		if(filePath != null)
		{
			try
			{
				// The still thumbnail is shown while the player prepares.
				imageView.setImageDrawable(new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND)));
				imageView.setVisibility(View.VISIBLE);

				videoView.setDataSource(filePath);
				MediaPlayer.OnPreparedListener listener = new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mediaPlayer)
					{
						videoView.f();
						videoView.setLooping(true);
					}
				};

				videoView.b.setOnPreparedListener(listener);
				// Prepared synchronously here, so a bad file fails inside this try and not later.
				videoView.b.prepare();
				videoView.d = true;
				videoView.setVisibility(View.VISIBLE);
				videoView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(videoView.a())
							videoView.g();
						videoView.c();
						// The tag holds the dialog only after showDialog has shown it; the null
						// check covers clicks before that.
						AlertDialog dialog = (AlertDialog)v.getTag();
						if(dialog != null)
							dialog.dismiss();
					}
				});
			}
			catch(Exception e)
			{
				videoView.c();
			}
		}
		return view;
	}

	@Override
	public void showDialog(Bundle state)
	{
		// Replaces the base dialog so a full-screen style can be used; with no video it opens the
		// picker instead.
		if(ContactUtils.hasVideo(fileName))
		{
			Context context = getContext();

			AlertDialog.Builder dia = new AlertDialog.Builder(context, R.style.DialogFullScreenTheme);

			View contentView = onCreateDialogView();
			if(contentView != null)
			{
				onBindDialogView(contentView);
				dia.setView(contentView);
			}

			onPrepareDialogBuilder(dia);
			// Create the dialog
			final Dialog dialog = dia.create();
			// The preference itself receives the dismiss callback.
			dialog.setOnDismissListener(this);
			dialog.show();
			// Set after show() because the dialog's views are looked up only once it is showing;
			// these tags let the video's click handler dismiss it.
			dialog.findViewById(R.id.fullScreenImage).setTag(dialog);
			dialog.findViewById(R.id.fullScreenVideo).setTag(dialog);
			myApplication.defaultTheme.applyDialogStyle(dialog, R.id.fullScreenVideo);
		}
		else
			pickVideo();
	}

	/**
	 * The thumbnail becomes the row icon, and the button switches to delete. A missing video or a
	 * null thumbnail clears the icon and keeps the add button.
	 */
	public final void updateIcon(String fileName)
	{
		boolean add = true;

		if(ContactUtils.hasVideo(fileName))
		{
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(ContactUtils.getVideoPath(fileName), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

			if(bitmap != null)
			{
				setIcon(new BitmapDrawable(myApplication.appContext.getResources(), bitmap));
				add = false;
			}
			else
				setIcon(null);
		}
		else
			setIcon(null);

		updateWidgetImage(add);
	}

	/**
	 * When ApiCheck.isAvailable() is false, the FileDialogs picker is used and the result arrives
	 * as a Uri; otherwise FileChooserDialog returns a path. Both branches store the file the same
	 * way.
	 */
	public final void pickVideo()
	{
		if(!ApiCheck.isAvailable())
		{
			FileDialogs.launch(getContext(), 0, new String[]{".mp4"}, "", null, new PickerCallback(2) {
				@Override
				public void onUriPicked(Uri uri)
				{
					String path = CommonUtils.getDisplayName(getContext(),uri);
					// An empty display name ends the pick before the old video is deleted.
					if(TextUtils.isEmpty(path))
						return;

					// The old video is deleted before copying, so a failed copy leaves the contact
					// with no video.
					ContactUtils.deleteVideoFile(fileName);
					String formatName = "";

					try
					{
						// The case-insensitive check keeps ".mp4" only for such sources. For
						// example, "Clip.MP4" is stored as fileName + ".mp4", while any other name
						// is stored with no extension.
						if(path.toLowerCase().endsWith(".mp4"))
							formatName = ".mp4";
						FileUtils.copyUriToFile(getContext(), uri, new File(ContactUtils.getPhotosDir() + '/' + fileName + formatName));
					}
					catch(IOException e)
					{
						ToastMaker.makeToast(getContext(), getContext().getString(R.string.cant_create_image_file), Toast.LENGTH_SHORT)
								.toast
								.show();
						ContactUtils.logMessage('e', false, "Preferences", "Preferences " + e.toString());
					}
					// Only a file that actually exists after the copy is added to videoNames; the
					// icon is refreshed either way.
					if(new File(ContactUtils.getPhotosDir() + '/' + fileName + formatName).exists())
						ContactUtils.videoNames.add(fileName);
					updateIcon(fileName);
				}

				@Override
				public void onCancelled() {
				}
			});

			return;
		}
		FileChooserDialog dialog = new FileChooserDialog(getContext(), "FileOpen", new FileChooserDialog.FileSelectListener() {
			@Override
			public void onFileSelected(String path) {
				ContactUtils.deleteVideoFile(fileName);
				String formatName = "";

				try
				{
					if(path.toLowerCase().endsWith(".mp4"))
						formatName = ".mp4";
					FileUtils.copyFile(new File(path), new File(ContactUtils.getPhotosDir() + '/' + fileName + formatName));
				}
				catch(IOException e)
				{
					ToastMaker.makeToast(getContext(), getContext().getString(R.string.cant_create_image_file), Toast.LENGTH_SHORT)
						.toast
						.show();
					ContactUtils.logMessage('e', false, "Preferences", "Preferences " + e.toString());
				}
				if(new File(ContactUtils.getPhotosDir() + '/' + fileName + formatName).exists())
					ContactUtils.videoNames.add(fileName);
				updateIcon(fileName);
			}
		}, new FileChooserDialog.CheckboxSyncListener() {
			@Override
			public void onSync() {
			}
		}, myApplication.currentTheme, maxSelection, maxDuration);
		// Limits the in-app chooser to .mp4 files and to picking files, not folders.
		dialog.extension = ".mp4";
		dialog.defaultName = "";
		dialog.folderMode = false;
		dialog.show(true);
	}

}
