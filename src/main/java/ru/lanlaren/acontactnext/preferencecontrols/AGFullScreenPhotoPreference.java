/*
 * Ties a preference to a photo named by part of its key, shows that photo as the row icon, and
 * uses a right-hand image button either to delete the photo or to pick a new one. Picking copies
 * the chosen file into the photos directory as photoKey plus a normalised extension and records
 * that extension in ContactUtils.photoExtensions. Tapping the row opens a full-screen preview when
 * a photo exists and the picker otherwise. After each change, refreshIcon re-reads the stored
 * photo so the icon and the button stay in step.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import compat.ApiCheck;

import app.settings.ContactUtils;

import app.callfilter.web.CommonUtils;

import app.picker.PickerCallback;

import app.files.FileUtils;

import app.ui.FileChooserDialog;

import java.io.File;
import java.io.IOException;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

import toast.ToastMaker;

import com.lanlaren.android.filedialogs.FileDialogs;

public class AGFullScreenPhotoPreference extends DialogPreference {
    /**
     * Assigned in onBindView; until the first bind it is null and updateWidget does nothing.
     */
    public ImageView widgetImage=null;
    public String photoKey;

    /**
     * Both values are only passed through to the FileChooserDialog constructor.
     */
    public int maxWidth=2;
    public int maxHeight=60;


    public final void initFromKey()
    {
        // the photo name follows an 11-character prefix of the preference key
        String key=getKey();
        // A key of 15 characters gives a 4-character photoKey; a key of 11 characters or fewer
        // gives null, so the row gets no icon and keeps its default widget layout.
        if (key==null || key.length()<=11) photoKey=null;
        else {
            photoKey = key.substring(11);
        }
        if (photoKey!=null) {
            refreshIcon(photoKey);
            setWidgetLayoutResource(R.layout.widget_right_imagebutton);
        }
    }

    public AGFullScreenPhotoPreference(Context context) {
        super(context, null);
        // With null attributes no key is set yet, so photoKey stays null here.
        initFromKey();
    }

    public AGFullScreenPhotoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromKey();
    }

    public AGFullScreenPhotoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromKey();
    }


    public final void refreshIcon(String rForKey) {
        BitmapDrawable icon = null;
        boolean hasFile = false;
        // The icon stays null when there is no photo or when the scaled load returns null, and
        // setIcon(null) then clears any earlier icon.
        if (ContactUtils.hasPhoto(rForKey)) {
            Bitmap b = ContactUtils.loadScaledBitmap(myApplication.appContext, ContactUtils.getPhotoPath(rForKey));
            if (b != null) {
                icon = new BitmapDrawable(myApplication.appContext.getResources(), b);
                hasFile = true;
            }
        }
        setIcon(icon);
        updateWidget(!hasFile);
    }

    public final void updateWidget(boolean rUseDefaultIcon)
    {
        if (widgetImage==null) return;
        // photoIcon is shown when a photo file loaded and placeholderIcon when it did not.
        widgetImage.setImageDrawable((rUseDefaultIcon ? myApplication.defaultTheme.placeholderIcon : myApplication.defaultTheme.photoIcon));
    }

    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);
        CheckBox checkBoxView = (CheckBox)view.findViewById(android.R.id.checkbox);
        widgetImage=(ImageView)view.findViewById(R.id.widgetImageView);
        if (checkBoxView!=null && myApplication.defaultTheme!=null) checkBoxView.setButtonDrawable(myApplication.defaultTheme.getCheckboxDrawable());
        TextView titleTView = (TextView)view.findViewById(android.R.id.title);
        TextView summaryTView = (TextView)view.findViewById(android.R.id.summary);
        if (myApplication.currentTheme!=null) {
            if (titleTView!=null) titleTView.setTextColor(myApplication.currentTheme.titleTextColor);
            if (summaryTView!=null) summaryTView.setTextColor(myApplication.currentTheme.summaryTextColor);
        }
        // This runs after widgetImage is found, so the button reflects the current photo state on
        // every bind.
        refreshIcon(photoKey);
        if (widgetImage==null) return;
        widgetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles: with a photo present it deletes the file; without one it
                // opens the picker.
                if (ContactUtils.hasPhoto(photoKey)) {
                    ContactUtils.deletePhotoFile(photoKey);
                    refreshIcon(photoKey);
                } else pickImage();
            }
        });
    }

    public final void pickImage() {
        // The first branch works with a file path from the in-app chooser; the other receives a
        // content Uri from FileDialogs.
        if (ApiCheck.supportsDocumentPicker()) {
            FileChooserDialog fcd = new FileChooserDialog(getContext(), "FileOpen", new FileChooserDialog.FileSelectListener() {
                @Override
                public void onFileSelected(String dir) {
                    // The old photo is removed before copying, so a failed copy leaves the key
                    // with no photo.
                    ContactUtils.deletePhotoFile(photoKey);

                    // The extension comes from the path suffix, case-insensitively, with .jpeg
                    // normalised to .jpg; for example "Cat.JPEG" gives ".jpg", and an unknown
                    // suffix gives "" so the copy is named just photoKey.
                    String photoExtension = "";
                    try {
                        File src = new File(dir);
                        String lowerCase = dir.toLowerCase();
                        if (lowerCase.endsWith(".png")) {
                            photoExtension = ".png";
                        } else if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg")) {
                            photoExtension = ".jpg";
                        } else if (lowerCase.endsWith(".gif")) {
                            photoExtension = ".gif";
                        } else if (lowerCase.endsWith(".webp")) {
                            photoExtension = ".webp";
                        }
                        File dst = new File(ContactUtils.getPhotosDir() + "/" + photoKey + photoExtension);

                        FileUtils.copyFile(src, dst);
                    } catch (IOException e) {
                        ToastMaker.make(getContext(), getContext().getString(R.string.cant_create_image_file), 0).toast.show();
                        ContactUtils.logMessage('e', false, "Preferences", "Preferences " + e.toString());
                    }
                    // The extension is recorded only when the destination file actually exists, so
                    // a failed copy leaves no entry.
                    if ((new File((ContactUtils.getPhotosDir() + "/" + photoKey + photoExtension))).exists()) {
                        ContactUtils.photoExtensions.put(photoKey, photoExtension);
                    }
                    refreshIcon(photoKey);
                }
            }, new FileChooserDialog.CheckboxSyncListener() {
                @Override
                public void onSync() {
                }
            }, myApplication.currentTheme, maxWidth, maxHeight);
            // These fields are set after construction but before show, so they must stay ahead of
            // the show call.
            fcd.extension=".png";
            fcd.jpgExtension=".jpg";
            fcd.jpegExtension=".jpeg";
            fcd.gifExtension=".gif";
            fcd.webpExtension=".webp";
            fcd.defaultName="";
            fcd.folderMode=false;
            fcd.show(true);
        } else {
            FileDialogs.launch(getContext(), 0, new String[]{".png", ".jpg", ".jpeg", ".gif", ".webp"}, "", null, new PickerCallback(2) {
                @Override
                public void onUriPicked(Uri uri) {
                    // The display name is used only to choose the extension; an empty name returns
                    // before anything is deleted, so the existing photo survives.
                    String fname = CommonUtils.getDisplayName(getContext(), uri);
                    if (TextUtils.isEmpty(fname)) return;
                    ContactUtils.deletePhotoFile(photoKey);
                    String photoExtension = "";
                    try {
                        String lowerCase = fname.toLowerCase();
                        if (lowerCase.endsWith(".png")) {
                            photoExtension = ".png";
                        } else if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg")) {
                            photoExtension = ".jpg";
                        } else if (lowerCase.endsWith(".gif")) {
                            photoExtension = ".gif";
                        } else if (lowerCase.endsWith(".webp")) {
                            photoExtension = ".webp";
                        }
                        File dst = new File(ContactUtils.getPhotosDir() + "/" + photoKey + photoExtension);

                        FileUtils.copyUriToFile(getContext(), uri, dst);
                    } catch (IOException e) {
                        ToastMaker.make(getContext(), getContext().getString(R.string.cant_create_image_file), 0).toast.show();
                        ContactUtils.logMessage('e', false, "Preferences", "Preferences " + e.toString());
                    }
                    if ((new File((ContactUtils.getPhotosDir() + "/" + photoKey + photoExtension))).exists()) {
                        ContactUtils.photoExtensions.put(photoKey, photoExtension);
                    }
                    refreshIcon(photoKey);
                }

                @Override
                public void onCancelled() {
                }
            });
        }
    }

    @Override
    public View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The full-screen image view gets its drawable and click handler only when decoding
        // returns without throwing; an exception leaves fsImg null and the view untouched.
        View view = inflater.inflate(R.layout.photo_video_preview, null);
        BitmapDrawable fsImg=null;
        ImageView fsImgView=(ImageView)view.findViewById(R.id.fullScreenImage);
        String path=ContactUtils.getPhotoPath(photoKey);
        if (path!=null) {
            try {fsImg=new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeFile(path));} catch (Exception ex){}
            if (fsImg != null) {
                fsImgView.setImageDrawable(fsImg);
                fsImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the dialog stored by showDialog after it is shown, so a tap
                        // on the image closes the preview.
                        AlertDialog dialog = (AlertDialog)view.getTag();
                        if (dialog != null) dialog.dismiss();
                    }
                });
                fsImgView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void showDialog(Bundle state) {
        // Replaces DialogPreference's dialog with a full-screen AlertDialog; without a photo,
        // tapping the row opens the picker instead.
        if (ContactUtils.hasPhoto(photoKey)) {
            Context context = getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogFullScreenTheme);
            View contentView = onCreateDialogView();
            if (contentView != null) {
                onBindDialogView(contentView);
                builder.setView(contentView);
            }

            onPrepareDialogBuilder(builder);
            Dialog dialog = builder.create();
            // Registering this preference as the dismiss listener keeps DialogPreference's own
            // dismissal handling running.
            dialog.setOnDismissListener(this);
            dialog.show();
            // The tags are set after show because an AlertDialog only creates its content views
            // when it is shown; both views are dereferenced without null checks, so the layout
            // must contain both ids.
            View fsImg = dialog.findViewById(R.id.fullScreenImage);
            fsImg.setTag(dialog);
            View fsVideo = dialog.findViewById(R.id.fullScreenVideo);
            fsVideo.setTag(dialog);
            myApplication.defaultTheme.applyTheme(dialog, R.id.fullScreenImage);
        } else pickImage();
    }
}
