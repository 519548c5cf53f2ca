/*
 * Writes the photo of the contact being edited to a destination URI chosen through a picker. It
 * acts only when the host activity is a CompactContactEditorActivity that has an editor fragment.
 * With fromFile set, it exports a stored photo file by name. Otherwise it uses the photo of the
 * raw contact shown in the editor, preferring a photo replaced during this edit, then the stored
 * display photo, then the bitmap on screen.
 */
package app.editor;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import app.settings.ContactUtils;

import java.io.InputStream;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.CompactRawContactsEditorView;
import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;

public class ContactPhotoSourceHandler extends app.picker.PickerCallback {

    public final Activity activity;

    /**
     * Chooses the source: true exports a photo file by name, false uses the raw contact's photo.
     */
    public final boolean fromFile;

    public ContactPhotoSourceHandler(ContactPhotoDialog fragment, Activity activity, boolean fromFile) {
        super(2);

        this.activity = activity;
        this.fromFile = fromFile;
    }


    @Override
    public void onUriPicked(Uri destUri) {
        if (activity instanceof CompactContactEditorActivity) {
            CompactContactEditorFragment editor = (CompactContactEditorFragment) ((CompactContactEditorActivity) activity).editorFragment;
            if (editor != null) {
                if (fromFile) {
                    String path;
                    // The edit copy wins whenever the editor uses edit files. Otherwise the saved
                    // media file is used only if it exists and is not marked deleted. With
                    // neither, nothing is exported.
                    if (editor.useEditFiles) {
                        path = "_edit_contact_photo";
                    } else if (editor.hasMediaFile && !editor.mediaFileDeleted) {
                        path = editor.mediaFileName;
                    } else {
                        return;
                    }
                    ContactUtils.exportPhotoToUri(activity, path, destUri);
                } else { //from contact
                    // If the editor has no photo, nothing is written.
                    if (editor.hasPhoto()) {
                        try {
                            long currentContactId = ((CompactRawContactsEditorView)editor.editorView)
                                    .getPhotoRawContactId();
                            Uri uri = null;

                            // updatedPhotos is keyed by the raw contact id as decimal text, so id
                            // 42 looks up "42". A photo replaced during this edit takes precedence
                            // over the stored one.
                            if ((editor.updatedPhotos != null) && (editor.updatedPhotos
                                    .get(currentContactId + "") != null)) {
                                uri = (Uri) editor.updatedPhotos.get(currentContactId + "");
                            } else {
                                // Otherwise the stored full-size photo is read from the raw
                                // contact's display_photo path, for id 42 that is
                                // .../raw_contacts/42/display_photo.
                                uri = ContentUris.withAppendedId(
                                        ContactsContract.RawContacts.CONTENT_URI, currentContactId);
                                uri = Uri.withAppendedPath(uri,
                                        "display_photo");
                            }

                            if (uri != null) {
                                InputStream inputStream = null;
                                try {
                                    inputStream = activity.getContentResolver().openInputStream(uri);
                                } catch (Exception e) {
                                    // no stored photo: fall back to the bitmap shown in the editor
                                }

                                if (inputStream != null) {
                                    // Once a stream opens, a failed read or a failed decode
                                    // returns without writing anything and without trying the
                                    // on-screen bitmap.
                                    byte[] data = ContactUtils.readStreamBytes(inputStream);
                                    if (data == null) {
                                        return;
                                    }
                                    Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, null);
                                    if (b == null) {
                                        return;
                                    }
                                    ContactUtils.saveBitmapToUri(activity, b, destUri);
                                } else {
                                    Bitmap bmp = ((CompactRawContactsEditorView) editor.editorView)
                                            .getCurrentPhotoBitmap();
                                    if(bmp == null) {
                                        return;
                                    }
                                    ContactUtils.saveBitmapToUri(activity, bmp, destUri);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception on this path is logged and swallowed, so the caller
                            // gets no sign that nothing was written.
                            Log.e("PhotoSourceDialog", e.toString());
                        }
                    }
                }
            }
        }
    }



}
