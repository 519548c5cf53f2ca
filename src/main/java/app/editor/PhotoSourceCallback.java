/*
 * Writes the photo of the contact open in the compact editor to the file path the chooser returns.
 * With fromEditor set, it copies a stored photo file by key through ContactUtils. Otherwise it
 * reads the photo of the raw contact shown in the editor view, decodes it and saves it as a bitmap
 * file. Any missing fragment, key, stream or bitmap ends the call silently. Exceptions on the
 * second path are logged and not rethrown.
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
import app.ui.FileChooserDialog;

import java.io.File;
import java.io.InputStream;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.CompactRawContactsEditorView;
import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;

public class PhotoSourceCallback implements FileChooserDialog.FileSelectListener {

    public final Activity activity;
    public final boolean fromEditor;

    @Override
    public void onFileSelected(final String s) {

        if (activity instanceof CompactContactEditorActivity) {
            final CompactContactEditorFragment fr = (CompactContactEditorFragment) ((CompactContactEditorActivity) activity).editorFragment;
            if (fr != null) {
                // This path copies an existing photo file and does not decode anything.
                if (fromEditor) {
                    String photoKey;
                    // A new contact or a changed photo means the pending "_edit_contact_photo"
                    // file; an unchanged stored photo that has not been removed means the file
                    // under the contact key; with neither, nothing is written.
                    if (fr.newContact || fr.photoChanged) {
                        photoKey = "_edit_contact_photo";
                    } else if (fr.hasStoredPhoto && !fr.storedPhotoRemoved) {
                        photoKey = fr.contactKey;
                    } else {
                        return;
                    }
                    ContactUtils.copyPhotoToPath(photoKey, s);
                } else if (fr.hasEditorView()) {
                    try {
                        // This cast requires the editor view to be a CompactRawContactsEditorView,
                        // or the exception is caught and logged below.
                        final long photoRawContactId = ((CompactRawContactsEditorView) fr.editorView).getPhotoRawContactId();
                        Uri uri;
                        // A photo picked during this session is kept in updatedPhotos under the
                        // raw contact id as a string and takes priority over the provider's copy.
                        if (fr.updatedPhotos != null && fr.updatedPhotos.get(String.valueOf(photoRawContactId)) != null) {
                            uri = (Uri) fr.updatedPhotos.get(String.valueOf(photoRawContactId));
                        } else {
                            uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, photoRawContactId), "display_photo");
                        }
                        if (uri != null) {
                            // getInputStream returns null rather than throwing when the URI cannot
                            // be opened, which selects the fallback branch below.
                            final InputStream inputStream = getInputStream(uri);
                            Bitmap bitmap;
                            File file;
                            if (inputStream != null) {
                                final byte[] streamBytes = ContactUtils.readStreamBytes(inputStream);
                                // Unreadable bytes or data that does not decode end the call
                                // without writing a file.
                                if (streamBytes == null) return;
                                if ((bitmap = BitmapFactory.decodeByteArray(streamBytes, 0, streamBytes.length,
                                        (BitmapFactory.Options) null)) == null) return;
                                file = new File(s);
                            } else {
                                // When no stream is available, the bitmap the editor view is
                                // showing is saved instead.
                                bitmap = ((CompactRawContactsEditorView) fr.editorView).getCurrentPhotoBitmap();
                                if (bitmap == null) return;
                                file = new File(s);
                            }
                            // Both branches arrive here with a non-null bitmap and the chosen
                            // destination file.
                            ContactUtils.saveBitmapToFile(bitmap, file);
                        }
                    } catch (Exception e) {
                        // Exceptions are only logged, so the caller gets no sign that the save
                        // failed.
                        Log.e("PhotoSourceDialog", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Every exception from opening the stream is swallowed, and null is returned instead.
     */
    private InputStream getInputStream(Uri uri) {
        InputStream input = null;

        try {
            input = this.activity.getContentResolver().openInputStream(uri);
        } catch (Exception e) {

        }

        return input;
    }

    public PhotoSourceCallback(ContactPhotoDialog editor, Activity activity, boolean fromEditor) {
        this.activity = activity;
        this.fromEditor = fromEditor;
    }
}
