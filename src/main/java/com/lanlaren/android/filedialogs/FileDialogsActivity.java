/*
 * Runs the system document picker for a caller and reports the chosen document through the static
 * callback. onCreate reads the extension list, dialog type and file name from the launching
 * intent. Type 0 opens the open-document picker; any other type opens the create-document picker
 * and needs exactly one extension. onActivityResult takes a persistable grant on the returned URI
 * and checks the document's name against the allowed extensions. It then reports success, reopens
 * the picker after a toast, or cancels. The callback field is shared with FileDialogs.launch and
 * is cleared in finish, so it must be set before this activity starts.
 */
package com.lanlaren.android.filedialogs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import app.picker.PickerCallback;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import ru.lanlaren.acontactnextdonateedition.R;

public class FileDialogsActivity extends Activity {
    /**
     * 0 selects the open picker; every other value selects the create picker.
     */
    public int dialogType;
    public ArrayList<String> extensions;
    /**
     * The single extension used in create mode. It is assigned only on that path in onCreate and
     * is read only when a created document fails validation.
     */
    public String extension;
    /**
     * Suggested name for a created document; after onCreate it always ends with extension,
     * compared without case.
     */
    public String fileName;
    public FileDialogs.FileDialogOptions options;
    /**
     * Set by FileDialogs.launch before this activity starts. It is read once per result and
     * cleared by finish.
     */
    public static PickerCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a touch outside the window from finishing the activity while the picker round trip
        // is pending.
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        // Without an extension list there is nothing to filter on, so the activity closes without
        // calling the callback.
        if ((intent == null) || !intent.hasExtra("ext_list")) {
            finish();
            return;
        }
        // Colour 0 is fully transparent ARGB.
        getWindow().setStatusBarColor(0);
        extensions = (ArrayList<String>) intent.getSerializableExtra("ext_list");
        options = (FileDialogs.FileDialogOptions) intent.getSerializableExtra("options");
        dialogType = intent.getIntExtra("dialog_type", 0);
        fileName = intent.getStringExtra("filename");
        if (extensions == null) {
            finish();
            return;
        }
        if (extensions.size() == 0) {
            finish();
            return;
        }
        if (options == null) {
            options = new FileDialogs.FileDialogOptions();
        }
        if (dialogType == 0) {
            if (savedInstanceState == null) {
                openDocumentPicker();
            }
        } else {
            if (extensions.size() != 1) {
                finish();
                return;
            }
            // A missing name falls back to a literal default before the extension is appended.
            if (TextUtils.isEmpty(fileName)) {
                fileName = "filename";
            }
            extension = extensions.get(0);
            // Rejects an extension that is shorter than two characters, lacks a leading dot or
            // ends with a dot. For example, ".txt" passes, while "txt" and ".txt." do not.
            if ((TextUtils.isEmpty(extension) || (extension.length() < 2)) || (extension.charAt(0) != '.') || (extension.charAt(extension.length() - 1) == '.')) {
                finish();
                return;
            }
            // The check ignores case, so "Notes.TXT" with ".txt" stays as is, while "notes"
            // becomes "notes.txt".
            if (!fileName.toLowerCase().endsWith(extension.toLowerCase())) {
                fileName += extension;
            }
            if (savedInstanceState == null) {
                createDocumentPicker();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri documentUri = null;
        // 7740 is the request code used by createDocumentPicker. A created document gets a
        // persistable grant for both reading and writing.
        if ((requestCode == 7740) && (resultCode == RESULT_OK)) {
            documentUri = data.getData();
            if (documentUri != null) {
                int takeFlags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(documentUri, takeFlags);
            }
        } else if ((requestCode == 7739) && (resultCode == RESULT_OK)) {
            // 7739 comes from openDocumentPicker; an opened document only needs a persistable read
            // grant.
            documentUri = data.getData();
            if (documentUri != null) {
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(documentUri, takeFlags);
            }
        }
        // Saved before any finish call, because finish clears the static field.
        PickerCallback myCallback = callback;
        boolean validationOk = false;
        String displayName = null;
        if (documentUri != null) {
            // Asks the provider for the document's display name, which is the string the extension
            // checks run against.
            Cursor cursor = getContentResolver().query(documentUri, null, null, null,
                    null, null);
            try {
                if ((cursor != null) && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    displayName = cursor.getString(index);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // If the provider gives no name, the URI path is checked instead. If that is empty
            // too, the result is treated as no document at all.
            if (TextUtils.isEmpty(displayName)) {
                displayName = documentUri.getPath();
            }
            if (!TextUtils.isEmpty(displayName)) {
                // Case-insensitive suffix match against each allowed extension; the first match is
                // enough.
                for (String ext : extensions) {
                    if (displayName.toLowerCase().endsWith(ext.toLowerCase())) {
                        validationOk = true;
                        break;
                    }
                }
            } else {
                documentUri = null;
            }
        }
        // A document came back, but its name ends with none of the allowed extensions.
        if ((documentUri != null) && !validationOk) {
            if (dialogType == 0) {
                // Builds a list such as ".jpg", the localized "or", then ".png", each on its own
                // line, for the toast.
                StringBuilder extList = new StringBuilder();
                for (String ext : extensions) {
                    if (extList.length() > 0) {
                        extList.append('\n');
                        extList.append(getString(R.string.or));
                        extList.append('\n');
                    }
                    extList.append(ext);
                }
                String errorMessage = getString(R.string.error_wrong_file_type) + "\n\n"
                        + getString(R.string.file_name_must_end_with_extension) + "\n"
                        + extList.toString();
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                // The picker reopens instead of finishing, so the user can choose again while the
                // callback stays pending.
                openDocumentPicker();
            } else {
                // In create mode the document's size is read, so an empty file made under a
                // rejected name can be removed.
                Cursor cursor = getContentResolver().query(documentUri, null, null, null,
                        null, null);
                String fileLength = null;
                try {
                    if ((cursor != null) && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                        if (!cursor.isNull(index)) {
                            fileLength = cursor.getString(index);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                boolean deleteEmptyFile = false;
                boolean hasExtension = false;
                // extension always starts with a dot, so ".txt" gives index 0 and hasExtension
                // stays false. The index is positive only for multi-part extensions: ".tar.gz"
                // gives 4, and ext becomes ".gz".
                int endIndex = extension.lastIndexOf('.');
                if (endIndex > 0) {
                    hasExtension = true;
                    String ext = extension.substring(endIndex).toLowerCase();
                    // A dotted name ending in ")" plus the last part, with size "0", is marked for
                    // deletion. For example, "a.tar (1).gz" is an empty numbered copy.
                    if (!TextUtils.isEmpty(displayName) && (displayName.indexOf('.') > 0)
                            && displayName.toLowerCase()
                                .endsWith(")" + ext)
                            && !TextUtils.isEmpty(fileLength) && "0".equals(fileLength)) {
                        deleteEmptyFile = true;
                    }
                }
                if (hasExtension) {
                    // For an empty numbered copy, an "already exists" message replaces the
                    // extension message.
                    if (deleteEmptyFile) {
                        String errorMessage = getString(R.string.a_file_with_this_name_exists)
                                + "\n" + fileName + "\n\n"
                                + getString(R.string.if_you_want_to_overwrite_it);
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        String errorMessage = getString(
                                R.string.file_name_must_end_with_extension) + "\n"
                                + extension + "\n\n"
                                + getString(R.string.please_edit_filename);
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    String errorMessage = getString(R.string.file_name_must_end_with_extension)
                            + "\n" + extension + "\n\n"
                            + getString(R.string.please_edit_filename);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    // For a single-part extension, an empty document whose name has no dot is
                    // deleted, e.g. "notes" when ".txt" was expected.
                    if (!TextUtils.isEmpty(displayName) && (displayName.indexOf('.') < 0)
                            && !TextUtils.isEmpty(fileLength) && "0".equals(fileLength)) {
                        deleteEmptyFile = true;
                    }
                }
                if (deleteEmptyFile) {
                    try {
                        // A document that is already gone is ignored; the create picker reopens
                        // either way.
                        DocumentsContract.deleteDocument(getContentResolver(), documentUri);
                    } catch (FileNotFoundException ignored) {
                    }
                }
                // Reopens with the original fileName as the suggested title.
                createDocumentPicker();
            }
        } else {
            // Finishes first, which clears the static field, then reports through the saved copy.
            // Success is reported only for a validated URI. Everything else is reported as
            // cancellation, including a non-OK result or an unmatched request code.
            finish();
            if (myCallback != null) {
                if ((documentUri != null) && validationOk) {
                    myCallback.onUriPicked(documentUri);
                } else {
                    myCallback.onCancelled();
                }
            }
        }
    }

    /**
     * Takes the text after the last dot in lower case and looks it up, so ".TXT" queries "txt".
     * MimeTypeMap returns null for an extension it does not know.
     */
    public String getMimeType(String extension) {
        extension = extension.substring(extension.lastIndexOf(".") + 1); // extension without (.)
        String mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension.toLowerCase());
        return mimeType;
    }

    public final void openDocumentPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (extensions.size() == 1) {
            intent.setType(getMimeType(extensions.get(0)));
        } else {
            ArrayList<String> mimeTypes = new ArrayList<>();
            for (String ext : extensions) {
                String mime = getMimeType(ext);
                if (!mimeTypes.contains(mime)) {
                    mimeTypes.add(mime);
                }
            }
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, toStringArray(mimeTypes));
        }
        // 7739 routes the result to the read-only branch of onActivityResult.
        startActivityForResult(intent, 7739);
    }

    /**
     * Uses the same MIME setup as openDocumentPicker and adds the suggested file name as the
     * document title.
     */
    public final void createDocumentPicker() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (extensions.size() == 1) {
            intent.setType(getMimeType(extensions.get(0)));
        } else {
            ArrayList<String> mimeTypes = new ArrayList<>();
            for (String ext : extensions) {
                String mime = getMimeType(ext);
                if (!mimeTypes.contains(mime)) {
                    mimeTypes.add(mime);
                }
            }
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, toStringArray(mimeTypes));
        }
        if (!TextUtils.isEmpty(fileName)) {
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
        }
        // 7740 routes the result to the read-write branch and to create-mode validation.
        startActivityForResult(intent, 7740);
    }

    /**
     * Copies the list in order into a new array, the form EXTRA_MIME_TYPES takes.
     */
    public final String[] toStringArray(ArrayList<String> array) {
        String[] strings = new String[array.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.get(i);
        }
        return strings;
    }

    @Override
    public void finish() {
        callback = null;
        super.finish();
    }
}
