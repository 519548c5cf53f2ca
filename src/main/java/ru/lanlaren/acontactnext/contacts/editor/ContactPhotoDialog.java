/*
 * Shows a list dialog of photo and video actions for a contact editor. The items come from
 * PhotoMenuBuilder, filtered by the "photoMode" argument. A tap does one of three things: it
 * forwards camera, gallery or remove to the host activity through PhotoChangeListener; it opens a
 * file chooser to save or load media; or it changes the editor's photo and video flags directly.
 * Each chooser takes one of two routes chosen by ApiCheck.isSupported(): the in-app
 * FileChooserDialog, or FileDialogs.launch, each with its own callback object. When the host is
 * CompactContactEditorActivity, its editor state supplies default file names and extensions and
 * records added or deleted media.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.dialog.DialogUtils;
import app.editor.ContactPhotoSourceHandler;
import app.editor.EmptyCallback;
import app.editor.EmptyPhotoCallback;
import app.editor.CameraPhotoCallback;
import app.editor.GalleryPhotoPickerCallback;
import app.editor.PhotoSourceCallback;
import app.editor.VideoFileCallback;
import app.editor.VideoPathHandler;
import app.editor.ContactPhotoPickerCallback;
import app.editor.VideoUriHandler;
import app.files.VcardShare;
import app.model.BackgroundSettings;
import app.settings.ThemeManager;
import app.settings.ContactUtils;
import app.settings.SingleLineAdapter;
import app.ui.FileChooserDialog;

import com.lanlaren.android.filedialogs.FileDialogs;

import compat.ApiCheck;

import java.util.ArrayList;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactPhotoDialog extends DialogFragment {

    /**
     * The host activity must implement this interface. onClick casts getActivity() to it for items
     * 1 to 3, so any other host throws ClassCastException when one of those items is tapped.
     */
    public interface PhotoChangeListener {
        void openCamera();

        void openGallery();

        void deletePhoto();
    }

    public static final int DEFAULT_MODE = 0;

    // When photo is set, the file extension follows the edited or stored photo file
    public static void startPhotoSave(ContactPhotoDialog dialog, Activity activity, boolean photo) {
        // Both routes build the same save request, starting from the name "contact photo" and the
        // extension ".png". They differ only in how the request is shown and in which callback
        // gets the chosen path; the photo flag is passed to either callback unchanged.
        boolean supported = ApiCheck.isSupported();
        String defaultTitle = "contact photo";
        String defaultExt = ".png";
        if (supported) {
            FileChooserDialog chooser = new FileChooserDialog(activity,"FileSave",new PhotoSourceCallback(dialog, activity, photo), myApplication.defaultTheme);
            chooser.extension = defaultExt;
            chooser.defaultName = defaultTitle;
            if (activity instanceof CompactContactEditorActivity) {
                CompactContactEditorActivity cActivity = (CompactContactEditorActivity)activity;
                // The casts assume the compact editor's state and view types. A null state skips
                // all customization, so the defaults stay.
                EditorState state = (CompactEditorState)cActivity.state;
                if (state != null) {
                    CompactRawContactsEditorView view = (CompactRawContactsEditorView)state.rawContactsView;
                    // The name falls back in three steps: the sanitized primary display name, then
                    // the state's displayName, then "contact photo". For example, an empty primary
                    // name with displayName "Ann" gives "Ann".
                    chooser.defaultName = VcardShare.sanitizeFileName(view.getPrimaryNameEditorView().getDisplayName());
                    if (TextUtils.isEmpty(chooser.defaultName)) chooser.defaultName = state.displayName;
                    if (TextUtils.isEmpty(chooser.defaultName)) chooser.defaultName = defaultTitle;
                    // With photo false this block is skipped, so the extension stays ".png".
                    if (photo) {
                        if (state.photoAdded) {
                            // A newly added photo, stored under the "_edit_contact_photo" key,
                            // wins over the contact's stored photo, which is keyed by displayName.
                            // If there is neither, or the stored photo is marked deleted, ".png"
                            // stays.
                            chooser.extension = ContactUtils.getPhotoExtension("_edit_contact_photo");
                        } else if (state.hasPhoto && !state.photoDeleted) {
                            chooser.extension = ContactUtils.getPhotoExtension(state.displayName);
                        }
                    }
                }
            }
            chooser.show(false);
        } else {
            // Repeats the name and extension logic above, but keeps the results in locals because
            // FileDialogs.launch takes them as arguments instead of fields.
            String newTitle = defaultTitle;
            String newExt = defaultExt;
            if (activity instanceof CompactContactEditorActivity) {
                CompactContactEditorActivity cActivity = (CompactContactEditorActivity)activity;
                EditorState state = (CompactEditorState)cActivity.state;
                if (state != null) {
                    CompactRawContactsEditorView view = (CompactRawContactsEditorView)state.rawContactsView;
                    newTitle = VcardShare.sanitizeFileName(view.getPrimaryNameEditorView().getDisplayName());
                    if (TextUtils.isEmpty(newTitle)) newTitle = state.displayName;
                    if (TextUtils.isEmpty(newTitle)) newTitle = defaultTitle;
                    if (photo) {
                        if (state.photoAdded) {
                            newExt = ContactUtils.getPhotoExtension("_edit_contact_photo");
                        } else if (state.hasPhoto && !state.photoDeleted) {
                            newExt = ContactUtils.getPhotoExtension(state.displayName);
                        }
                    }
                }
            }
            // Only the single computed extension is offered. Save requests pass 1 as the second
            // argument, while the open requests below pass 0.
            FileDialogs.launch(activity, 1, new String[]{newExt}, newTitle, null, new ContactPhotoSourceHandler(dialog, activity, photo));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when "photoMode" is missing. getArguments() must not be null, so
        // the fragment has to be created with an arguments bundle.
        int photoMode = getArguments().getInt("photoMode");
        // labels is filled in the same order as options, so the tapped position "which" maps
        // straight back through options.get(which).
        final ArrayList<PhotoMenuBuilder.PhotoMenuItem> options = PhotoMenuBuilder.buildMenuItems(getActivity(), photoMode, true);
        int optionCount = options.size();
        String[] labels = new String[optionCount];
        for (int i = 0; i < optionCount; i++) {
            labels[i] = options.get(i).label;
        }

        DialogInterface.OnClickListener clickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PhotoChangeListener listener = (PhotoChangeListener) getActivity();
                        // Dispatch goes by the item's id, not its position, so the builder may
                        // leave items out without changing which action runs. An id with no case
                        // does nothing except close the dialog.
                        PhotoMenuBuilder.PhotoMenuItem option = options.get(which);
                        switch (option.id) {
                            case 1: { // take photo
                                listener.openCamera();
                                break;
                            }
                            case 2: { // choose photo
                                listener.openGallery();
                                break;
                            }
                            case 3: { // remove photo
                                listener.deletePhoto();
                                break;
                            }
                            case 4: { // save photo
                                // The photo flag is true, so the suggested extension follows the
                                // current or newly added photo.
                                startPhotoSave(ContactPhotoDialog.this, getActivity(), true);
                                break;
                            }
                            case 5: { // save video
                                // Follows the same two-route pattern as startPhotoSave, but always
                                // uses ".mp4" and the fallback name "contact video". The name
                                // falls back from the sanitized primary name to displayName to
                                // that default.
                                boolean supported = ApiCheck.isSupported();
                                Activity activity = getActivity();
                                if (supported) {
                                    FileChooserDialog chooser = new FileChooserDialog(activity,"FileSave",new VideoPathHandler(ContactPhotoDialog.this, activity), myApplication.defaultTheme);
                                    chooser.extension = ".mp4";
                                    chooser.defaultName = "contact video";
                                    if (activity instanceof CompactContactEditorActivity) {
                                        CompactContactEditorActivity cActivity = (CompactContactEditorActivity)activity;
                                        EditorState state = (CompactEditorState)cActivity.state;
                                        if (state != null) {
                                            CompactRawContactsEditorView view = (CompactRawContactsEditorView)state.rawContactsView;
                                            chooser.defaultName = VcardShare.sanitizeFileName(view.getPrimaryNameEditorView().getDisplayName());
                                            if (TextUtils.isEmpty(chooser.defaultName)) chooser.defaultName = state.displayName;
                                            if (TextUtils.isEmpty(chooser.defaultName)) chooser.defaultName = "contact video";
                                        }
                                    }
                                    chooser.show(false);
                                } else {
                                    String title = "contact video";
                                    if (activity instanceof CompactContactEditorActivity) {
                                        CompactContactEditorActivity cActivity = (CompactContactEditorActivity)activity;
                                        EditorState estate = (CompactEditorState)cActivity.state;
                                        if (estate != null) {
                                            CompactRawContactsEditorView view = (CompactRawContactsEditorView)estate.rawContactsView;
                                            title = VcardShare.sanitizeFileName(view.getPrimaryNameEditorView().getDisplayName());
                                            if (TextUtils.isEmpty(title)) title = estate.displayName;
                                            if (TextUtils.isEmpty(title)) title = "contact video";
                                        }
                                    }
                                    FileDialogs.launch(activity, 1, new String[]{".mp4"}, title, null, new ContactPhotoPickerCallback(ContactPhotoDialog.this, activity));
                                }
                                break;
                            }
                            case 6: { // open photo
                                Activity activity = getActivity();
                                boolean supported = ApiCheck.isSupported();
                                if (supported) {
                                    // This constructor takes a second callback,
                                    // EmptyPhotoCallback, besides the one for a chosen file. The
                                    // five accepted image types are set through separate extension
                                    // fields, and defaultName is empty instead of a contact name.
                                    FileChooserDialog chooser = new FileChooserDialog(activity,"FileOpen", new CameraPhotoCallback(ContactPhotoDialog.this, activity), new EmptyPhotoCallback(ContactPhotoDialog.this), myApplication.defaultTheme, 2, 72);
                                    chooser.extension = ".png";
                                    chooser.jpgExtension = ".jpg";
                                    chooser.jpegExtension = ".jpeg";
                                    chooser.gifExtension = ".gif";
                                    chooser.webpExtension = ".webp";
                                    chooser.defaultName = "";
                                    chooser.show(false);
                                } else {
                                    // The fallback route gets the same five extensions as one
                                    // array, with mode 0 and an empty title.
                                    String[] exts = {".png", ".jpg", ".jpeg", ".gif", ".webp" };
                                    FileDialogs.launch(activity, 0, exts, "", null, new GalleryPhotoPickerCallback(ContactPhotoDialog.this, activity));
                                }
                                break;
                            }
                            case 7: { // delete photo
                                if (getActivity() instanceof CompactContactEditorActivity) {
                                    EditorState state = (CompactEditorState)((CompactContactEditorActivity) getActivity()).state;
                                    if (state != null) {
                                        // Deletes the pending edited photo file and clears
                                        // photoAdded. photoDeleted is set only when the contact
                                        // already had a stored photo, so a contact that never had
                                        // one is not marked for deletion.
                                        ContactUtils.deletePhotoFile("_edit_contact_photo");
                                        state.photoAdded = false;
                                        if (state.hasPhoto) {
                                            state.photoDeleted = true;
                                        }
                                    }
                                }
                                break;
                            }
                            case 8: { // open video
                                Activity activity = getActivity();
                                boolean supported = ApiCheck.isSupported();
                                if (supported) {
                                    // Same chooser shape as opening a photo, but it accepts only
                                    // ".mp4" and uses the video callbacks.
                                    FileChooserDialog chooser = new FileChooserDialog(activity,"FileOpen", new VideoFileCallback(ContactPhotoDialog.this, activity), new EmptyCallback(ContactPhotoDialog.this), myApplication.defaultTheme, 2, 72);
                                    chooser.extension = ".mp4";
                                    chooser.defaultName = "";
                                    chooser.show(false);
                                } else {
                                    String[] exts = {".mp4" };
                                    FileDialogs.launch(activity, 0, exts, "", null, new VideoUriHandler(ContactPhotoDialog.this, activity));
                                }
                                break;
                            }
                            case 9: { // delete video
                                if (getActivity() instanceof CompactContactEditorActivity) {
                                    EditorState state = (CompactEditorState)((CompactContactEditorActivity) getActivity()).state;
                                    if (state != null) {
                                        // Video counterpart of photo removal: the pending edit
                                        // file is deleted, and videoDeleted is set only if a
                                        // stored video exists.
                                        ContactUtils.deleteVideoFile("_edit_contact_video");
                                        state.videoAdded = false;
                                        if (state.hasVideo) {
                                            state.videoDeleted = true;
                                        }
                                    }
                                }
                                break;
                            }
                            case 10: { // preview photo
                                if (getActivity() instanceof CompactContactEditorActivity) {
                                    EditorState state = (CompactEditorState)((CompactContactEditorActivity) getActivity()).state;
                                    if (state != null) {
                                        // The newly added file is previewed before the stored one.
                                        // Nothing is shown when no photo was added and the stored
                                        // photo is missing or marked deleted. This case passes
                                        // true and the video case passes false.
                                        if (state.photoAdded) {
                                            DialogUtils.showPhotoPreview(getActivity(), true, "_edit_contact_photo");
                                        } else if (state.hasPhoto && !state.photoDeleted) {
                                            DialogUtils.showPhotoPreview(getActivity(), true, state.displayName);
                                        }
                                    }
                                }
                                break;
                            }
                            case 11: { // preview video
                                if (getActivity() instanceof CompactContactEditorActivity) {
                                    EditorState state = (CompactEditorState)((CompactContactEditorActivity) getActivity()).state;
                                    if (state != null) {
                                        // Same precedence for video: the added
                                        // "_edit_contact_video" file first, then the stored video
                                        // keyed by displayName, unless it is marked deleted.
                                        if (state.videoAdded) {
                                            DialogUtils.showPhotoPreview(getActivity(), false, "_edit_contact_video");
                                        } else if (state.hasVideo && !state.videoDeleted) {
                                            DialogUtils.showPhotoPreview(getActivity(), false, state.displayName);
                                        }
                                    }
                                }
                                break;
                            }
                            case 12: {
                                // Same save flow as item 4 but with photo false, so the extension
                                // lookup is skipped and the suggestion stays ".png".
                                startPhotoSave(ContactPhotoDialog.this, getActivity(), false);
                                break;
                            }
                        }
                        // Runs after every branch, including ids with no case, so any tap closes
                        // the menu.
                        dismiss();
                    }
                };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Uses fullscreen_photo_video_dialog_title when bit 0x10 of photoMode is set, otherwise
        // menu_change_photo. For example, mode 0x12 gives the first title and 0x02 the second.
        builder.setTitle(getString((photoMode & 0x10) > 0 ? R.string.fullscreen_photo_video_dialog_title : R.string.menu_change_photo));
        // The adapter shows labels in options order, which keeps the position-to-item mapping in
        // onClick valid.
        builder.setAdapter(new SingleLineAdapter(getActivity(), labels, myApplication.defaultTheme), clickListener);
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // Theming and list padding run in the show listener, so they are applied each time
                // the dialog is shown.
                myApplication.defaultTheme.applyTheme(alertDialog);
                ThemeManager theme = myApplication.defaultTheme;
                float density = theme.density;
                View listView = alertDialog.getListView();
                if (listView != null) {
                    // Pad the list so its items stay clear of the themed background's corners
                    BackgroundSettings background = theme.dialogBackgroundSettings;
                    if (background.change_background) {
                        // Values are dp converted to pixels with rounding. For example,
                        // radius_corners 8 at density 2 gives 16 + 20 = 36, and padding_left 4
                        // adds 8, so the left padding is 44.
                        int padding = (int) (background.radius_corners * density + 0.5) + (int) (10.0F * density + 0.5);
                        listView.setPadding((int) (background.padding_left * density + 0.5) + padding, 0,
                                padding + (int) (background.padding_right * density + 0.5), 0);
                    } else {
                        // Horizontal padding never drops below 10 dp. For example, basePadding 6
                        // at density 2 gives 12 + 8 = 20 px, which is 10 dp, while basePadding 12
                        // gives 24 with no top-up.
                        int basePadding = theme.dialogPaddingHorizontal;
                        int padding = (int) (basePadding * density + 0.5);
                        if (basePadding < 10) {
                            padding += (int) ((10 - basePadding) * density + 0.5);
                        }
                        listView.setPadding(padding, 0, padding, 0);
                    }
                }
            }
        });
        return alertDialog;
    }
}
