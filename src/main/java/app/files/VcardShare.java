/*
 * Shares and exports contact data in several forms. A multi-choice dialog picks which data kinds
 * to keep, and the kinds left out then steer a vCard composer. The composer writes many contacts
 * in a background task or one contact synchronously, and its output can also be turned into a QR
 * code image with the contact photo in the centre; a third form renders the contact card as plain
 * text. Results leave through send or view intents carrying FileProvider URIs to cache files, and
 * day-old cache files are purged first. A second part lists voice recordings grouped by day, with
 * export, share and delete per row, and coordinates playback through the static fields.
 */
package app.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.icons.MimeIcons;
import app.picker.PickerCallback;
import app.qrcode.QrEncoder;
import app.settings.AppSettings2;
import app.settings.ContactInfo;
import app.settings.ContactInfo2;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import app.settings.MultiChoiceAdapter;
import app.settings.QuickContactLoader;
import app.model.NullSafeEditor;
import toast.ToastMaker;
import app.ui.FileChooserDialog;
import compat.ApiCheck;
import app.vcard.ContactVcardComposer;
import app.vcard.VcardFormat;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.contacts.quickcontact.ExpandingEntryCardView;
import ru.lanlaren.acontactnext.contacts.quickcontact.QuickContactActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Every method is static. The four public static fields below form one playback state that the
 * recordings dialog and all its row handlers share.
 */
public class VcardShare {
    /**
     * Player for the recording now playing, or null. Each row action resets and releases it when
     * its record is the selected one, and showRecordsDialog sets it to null whenever a new
     * recordings dialog opens.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Controller view hosted inside container. stopPlayback hides it, detaches it and clears this
     * field, but only when container is also non-null.
     */
    public static MediaController mediaController;
    /**
     * Parent view that mediaController was added to. stopPlayback clears it only together with the
     * controller, so a container with a null controller stays set.
     */
    public static FrameLayout container;
    /**
     * Name tied to the current playback; every path that releases mediaPlayer sets it back to
     * null.
     */
    public static String playingName;

    /**
     * Opens the field dialog as action 5, with contact id -1 and no contact data. When the user
     * confirms, the dialog calls sendVcardFile with the same selection, trash file and target URI.
     */
    public static void exportToVcfFile(Context context, AppSettings2 settingsController, String selection,
                                       boolean transparentScreen, File trashFile, Uri fileUri) {
        // Action 5 pre-checks all fourteen data kinds by default, so a first export keeps
        // everything unless the user unticks items or a saved choice exists.
        showShareDialog(5, context, settingsController, -1L, null, transparentScreen, selection, trashFile, fileUri);
    }
    /**
     * Exports the contacts in selection, a comma-separated id list, as one vCard file, using a
     * VcardExportTask in callback mode. fieldSet is the set of data kinds to leave out, as built
     * by the dialog. The context is cast to Activity, so it must be one. Any failure before the
     * task starts ends in an error toast and no export.
     */
    public static void sendVcardFile(final Context context, String selection, Set<String> fieldSet, File trashFile, Uri fileUri, final Action action) {
        try {
            // The format comes from a separate preference for file export. The stored value
            // "default" maps to v30_generic, so the composer always gets a named format here.
            String vcardType = PreferenceHelper.getString(context, "vcard_format_export_to_vcf", "v30_generic");
            if ("default".equals(vcardType)) {
                vcardType = "v30_generic";
            }
            // With a trash file, the vCard goes to that file instead of fileUri. Deleting and
            // recreating it guarantees the task writes into a fresh, empty file. A failure in
            // either step shows an error and returns before any background work starts.
            if(trashFile != null) {
                try {
                    if (trashFile.exists()) trashFile.delete();
                } catch(Exception e) {
                    showError(context, e.toString());
                    return;
                }
                try {
                    trashFile.createNewFile();
                } catch(IOException e) {
                    showError(context, e.toString());
                    return;
                }
            }
            // Picks the target: a file URI for the trash file, otherwise the URI the caller
            // supplied. The task opens whichever one is chosen through the ContentResolver.
            final Uri puri = trashFile != null ? Uri.fromFile(trashFile) : fileUri;
            // Action code 1 makes onPostExecute run the callback, or show a completion toast,
            // rather than open a share chooser. The photo and custom flags are both read from the
            // same fieldSet.
            new VcardExportTask((Activity)context, puri,
                    vcardType, selection,
                    fieldSet.contains(Photo.CONTENT_ITEM_TYPE),
                    fieldSet.contains("X-ANDROID-CUSTOM"),
                    fieldSet,
                    context.getString(R.string.action_share_vcard_via),
                    1,
                    null, action).execute();
        } catch(Exception e) {
            showError(context, e.toString());
        }
    }
    /**
     * Exports with an empty field set. Neither the photo flag nor the custom flag is therefore
     * set, and the composer receives an empty set.
     */
    public static void exportVcard(Context context, String selection, File tfile, Action action) {
        sendVcardFile(context, selection, new HashSet<String>(), tfile, null, action);
    }
    /**
     * Writes vCards for a list of contact ids to a URI off the UI thread, while a modal horizontal
     * progress dialog runs. onPostExecute then starts a share chooser (action 0) or runs the
     * callback (action 1). The constructor builds the progress dialog, so the task must be created
     * on the UI thread with a live Activity. Any failure yields a null result, and nothing happens
     * after the dialog is dismissed.
     */
    public static class VcardExportTask extends AsyncTask<Void, Integer, Uri> {
        /**
         * Run on success in action mode 1. When null, a short completion toast is shown instead.
         */
        public final Action callback;
        public Activity activity;
        public final Uri uri;
        public final String vcardType;
        /**
         * Spliced verbatim into an IN (...) clause of the contact query, so it must be a
         * comma-separated list of numeric ids, for example "3,17,42".
         */
        public final String contactIds;
        public boolean includePhoto;
        public boolean includeCustom;
        /**
         * Passed unchanged to ContactVcardComposer. The callers in this class pass the set of data
         * kinds to leave out, or an empty set.
         */
        public final Set<String> fieldSet;
        public ProgressDialog progressDialog;
        /**
         * 0 means launch a share chooser for the written URI, and 1 means run the callback or show
         * a toast. Any other value does nothing after a successful write.
         */
        public final int actionType;
        /**
         * Used as EXTRA_SUBJECT in share mode. It is null in callback mode.
         */
        public final String subject;

        @Override
        public Uri doInBackground(Void... params) {
            OutputStream outputStream;
            ContactVcardComposer composer = null;
            Writer writer = null;
            boolean closeFailed = false;
            try {
                final ContentResolver resolver = activity.getContentResolver();
                try {
                    // A FileNotFoundException here returns null with no toast. onPostExecute then
                    // only dismisses the progress dialog.
                    outputStream = resolver.openOutputStream(uri);
                } catch (FileNotFoundException fileNotFoundException) {
                    return null;
                }
                // An empty vcardType falls back to the format string in the app's resources.
                // Either string is turned into the integer config by VcardFormat.parseConfigType.
                int vcardConfigType = VcardFormat.parseConfigType(!TextUtils.isEmpty(vcardType) ? vcardType :
                        activity.getString(R.string.config_export_vcard_type));
                // Two adjustments to the parsed config: the photo flag ORs in one fixed bit, and
                // the custom flag keeps only the low 31 bits. The order matters only when both are
                // set, and then the AND runs last.
                if(includePhoto) vcardConfigType |= 0x800000;
                if(includeCustom) vcardConfigType &= 0x7fffffff;
                // The composer is created before the writer, so the finally block may face a
                // composer with a null writer if creating the writer throws.
                composer = new ContactVcardComposer(activity, vcardConfigType, true, fieldSet);
                writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                
                // Selects the contacts by id and reads their data rows through RawContactsEntity.
                // A false result returns null before any progress is shown.
                if (!composer.init(Contacts.CONTENT_URI, new String[]{Contacts._ID},
                        Contacts._ID + " IN (" + contactIds + ")", null, null, RawContactsEntity.CONTENT_URI)) {
                    return null;
                }
                
                int count = composer.getCount();
                if(count == 0) return null;
                // The total is handed to ProgressMaxRunnable on the UI thread before the first
                // publishProgress call. A query with no matches returns earlier and never touches
                // the dialog.
                activity.runOnUiThread(new ProgressMaxRunnable(this, count));
                // The counter starts at 1 and is published after each written entry. For three
                // contacts the dialog receives 1, 2 and 3, and the last value equals the count.
                for(int counter = 1; !composer.isAfterLast(); ++counter) {
                    try {
                        String vcard = composer.nextEntry();
                        writer.write(vcard);
                    } catch (IOException e) {
                        // The toast is posted to the UI thread because this loop runs on the
                        // background thread. The early return still passes through the finally
                        // block, which releases the composer and closes the writer.
                        activity.runOnUiThread(() -> showError(activity, e.toString()));
                        return null;
                    }
                    publishProgress(counter);
                }
            } finally {
                if(composer != null) composer.release();
                if(writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        closeFailed = true;
                        activity.runOnUiThread(() -> showError(activity, e.toString()));
                    }
                }
            }
            return closeFailed ? null : uri;
        }
        @Override
        public void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the counter values published from the write loop.
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(Uri result) {
            // The dialog is dismissed on every outcome. A null result ends here, since each
            // failure path has already shown its own toast or fails silently.
            if(progressDialog != null) progressDialog.dismiss();
            if (result != null) {
                if(actionType == 0) {
                    // Shares the written URI, not the result parameter. Both are the same object
                    // whenever result is non-null.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/x-vcard");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    // Grants read access on the URI to whichever app the user picks, which a
                    // FileProvider URI needs to be opened by another app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share_vcard_via)));
                    } catch (ActivityNotFoundException e) {
                        showError(activity, e.toString());
                    }
                } else if(actionType == 1) {
                    if (callback != null) callback.call();
                    else ToastMaker.make(activity, activity.getString(R.string.operation_completed), Toast.LENGTH_SHORT).toast.show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();
            myApplication.defaultTheme.styleProgressDialog(progressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        /**
         * Stores the arguments and builds the progress dialog: msg becomes its message, it starts
         * indeterminate with a placeholder maximum of 100, and it is made non-cancelable.
         */
        public VcardExportTask(Activity activity, Uri uri, String vcardType, String selection, boolean photoNeeded, boolean customNeeded,
                               Set<String> fieldSet, String msg, int action, String subject, Action callback) {
            this.activity = activity;
            this.uri = uri;
            this.vcardType = vcardType;
            this.contactIds = selection;
            this.includePhoto = photoNeeded;
            this.includeCustom = customNeeded;
            this.fieldSet = fieldSet;
            this.actionType = action;
            this.subject = subject;
            this.callback = callback;

            this.progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
    /**
     * Composes the vCard for a single contact synchronously on the calling thread and writes it to
     * uri. Opening and write failures show a toast and return null, while a failure to close the
     * writer is ignored. It returns uri even when it is the caller's own argument, so callers can
     * use the result directly as a share target.
     */
    public static Uri writeVcard(Context context, Uri uri, String vcardType, long contactId, boolean photoNeeded, boolean commentsNeeded, Set<String> fieldSet) {
        OutputStream outputStream;
        ContactVcardComposer composer = null;
        Writer writer = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            try {
                outputStream = resolver.openOutputStream(uri);
            } catch (FileNotFoundException e) {
                showError(context, e.toString());
                return null;
            }
            // Same fallback as in the task, with the condition inverted: an empty vcardType uses
            // the resource format.
            int vcardConfigType = VcardFormat.parseConfigType(TextUtils.isEmpty(vcardType) ? context.getString(R.string.config_export_vcard_type) : vcardType);
            // The same two adjustments as in the background task, here driven by the photoNeeded
            // and commentsNeeded arguments.
            if(photoNeeded) vcardConfigType |= 0x800000;
            if(commentsNeeded) vcardConfigType &= 0x7fffffff;
            composer = new ContactVcardComposer(context, vcardConfigType, true, fieldSet);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                
            // Matches exactly one contact by _ID. An unknown id gives a count of zero and a null
            // return.
            if (!composer.init(Contacts.CONTENT_URI, new String[]{Contacts._ID},
                    Contacts._ID + " = " + contactId, null, null, RawContactsEntity.CONTENT_URI)) {
                return null;
            }
                
            int count = composer.getCount();
            if(count == 0) return null;
            // No progress is reported here: entries are written until the composer reports it has
            // passed the last one.
            while(!composer.isAfterLast()) {
                try {
                    String vcard = composer.nextEntry();
                    writer.write(vcard);
                } catch (IOException e) {
                    showError(context, e.toString());
                    return null;
                }
            }
        } finally {
            // The composer is released and the writer closed even on the early returns, which
            // flushes the buffered vCard text to the stream.
            if(composer != null) composer.release();
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
        return uri;
    }
    /**
     * Returns the contact's stored photo decoded as a Bitmap. Without a stored photo it returns
     * the theme's placeholder: the contact placeholder for a real id, the anonymous one for id -1.
     * The result is null when the placeholder is not a BitmapDrawable or decoding fails.
     */
    public static Bitmap getContactPhoto(Context context, long contactId) {
        final Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), Contacts.Photo.CONTENT_DIRECTORY);
        // Queries the photo subdirectory of the contact URI for the PHOTO blob. Only the first row
        // is read, and the cursor is closed in every case.
        final Cursor cursor = context.getContentResolver().query(uri, new String[]{ Contacts.Photo.PHOTO }, null, null, null);
        InputStream photoDataStream = null;
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    final byte[] data = cursor.getBlob(0);
                    if(data != null) {
                        photoDataStream = new ByteArrayInputStream(data);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if(photoDataStream == null) {
            Drawable cntPhoto;
            // The query runs even for id -1. Only the choice of fallback drawable depends on
            // whether the id is -1.
            if (contactId != -1) cntPhoto = myApplication.defaultTheme.contactPhotoProvider.getDrawable();
            else cntPhoto = myApplication.defaultTheme.anonymousPhotoProvider.getDrawable();
            Bitmap retval = null;
            // The instanceof test alone already rules out null. Vector or other drawable types
            // leave retval null.
            if (cntPhoto != null && cntPhoto instanceof BitmapDrawable) {
                try {
                    retval = ((BitmapDrawable) cntPhoto).getBitmap();
                } catch(Exception ignored) {}
            }
            return retval;
        } else {
            Bitmap retval = null;
            try {
                // Decodes from the in-memory copy of the blob. Unreadable data gives null, either
                // from decodeStream or from the swallowed exception.
                retval = BitmapFactory.decodeStream(photoDataStream);
            } catch(Exception ignored) {}
            return retval;
        }
    }
    /**
     * Returns null for null or empty input. Otherwise it strips backslash, slash, colon, asterisk,
     * question mark, quote, angle brackets, bar, dot and square brackets, trims, and keeps at most
     * 45 characters. For example "Dr. J. Smith [work]" becomes "Dr J Smith work". Input made only
     * of stripped characters yields an empty string, not null.
     */
    public static String sanitizeFileName(String name) {
        if(TextUtils.isEmpty(name)) return null;
        name = name.replaceAll("[\\\\/:*?\"<>|.\\[\\]]", "");
        name = name.trim();
        if(name.length() > 45) {
            name = name.substring(0, 45);
        }
        return name;
    }
    /**
     * Returns null for an empty prefix, so the suffix is never returned alone. Otherwise it
     * appends the suffix after sanitising, so a 60-character prefix plus ".vcf" gives 49
     * characters.
     */
    public static String buildFileName(String prefix, String suffix) {
        if(TextUtils.isEmpty(prefix)) return null;
        return sanitizeFileName(prefix) + suffix;
    }
    /**
     * Builds a path in the app cache directory. Unlike sanitizeFileName it keeps dots and brackets
     * and does not trim. The 45-character cap applies before the suffix, so the extension always
     * survives. name must not be null.
     */
    public static File getCacheFile(Context context, String name, String suffix) {
        name = name.replaceAll("[\\\\/:*?\"<>|]", "");
        if(name.length() > 45) {
            name = name.substring(0, 45);
        }
        name = name + suffix;
        return new File(context.getCacheDir(), name);
    }
    public static void openShareDialog(int actionType, Context context, AppSettings2 settingsController, long contactId,
                                       ContactsDatabase contactData, boolean transparentScreen, String selection, File trashFile) {
        // Forwards with null for both the trash file and the target URI. Only dialog actions that
        // pick their own output reach a file this way.
        showShareDialog(actionType, context, settingsController, contactId, contactData, transparentScreen, selection, null, null);
    }
    /**
     * Convenience entry for a single contact with no contact data and no selection list.
     */
    public static void showShareOptions(int actionType, Context context, AppSettings2 settingsController, long contactId, boolean transparentScreen) {
        openShareDialog(actionType, context, settingsController, contactId, null, transparentScreen, null, null);
    }
    // actionType: 0 share vCard, 1 share QR code, 2 send as text, 3 show QR code, 4 share vCard file, 5 export to VCF file
    public static void showShareDialog(final int actionType, final Context context, final AppSettings2 settingsController, final long contactId, final ContactsDatabase contactData,
                                       final boolean transparentScreen, final String selection, final File trashFile, final Uri fileUri) {

        // The items list, and the three arrays derived from it, share one index. The adapter, the
        // click listener and the OK handler all read by position.
        final ArrayList<MimeTypeItem> items = new ArrayList<>();
        final Set<String> allMimetypes = new HashSet<>();
        final Set<String> defaultMimetypes;
        final Set<String> activeMimetypes;
        
        // Send-as-text has no photo row, so its list has 13 entries instead of 14.
        if(actionType != 2) items.add(new MimeTypeItem(context.getResources().getString(R.string.attach_photo_dialog_title), Photo.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.nameLabelsGroup), StructuredName.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.nicknameLabelsGroup), Nickname.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.organizationLabelsGroup), Organization.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.phoneLabelsGroup), Phone.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.emailLabelsGroup), Email.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.websiteLabelsGroup), Website.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.postalLabelsGroup), StructuredPostal.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.label_notes), Note.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.eventLabelsGroup), Event.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.imLabelsGroup), CommonDataKinds.Im.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.label_sip_address), SipAddress.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.relationLabelsGroup), Relation.CONTENT_ITEM_TYPE));
        items.add(new MimeTypeItem(context.getResources().getString(R.string.groupsLabel), GroupMembership.CONTENT_ITEM_TYPE));

        // The full set of 14 data kinds, kept apart from items. The omit set is its complement of
        // the checked kinds, so for action 2 the photo, absent from the list, is always omitted.
        allMimetypes.add(Photo.CONTENT_ITEM_TYPE);
        allMimetypes.add(StructuredName.CONTENT_ITEM_TYPE);
        allMimetypes.add(Nickname.CONTENT_ITEM_TYPE);
        allMimetypes.add(Organization.CONTENT_ITEM_TYPE);
        allMimetypes.add(Phone.CONTENT_ITEM_TYPE);
        allMimetypes.add(Email.CONTENT_ITEM_TYPE);
        allMimetypes.add(StructuredPostal.CONTENT_ITEM_TYPE);
        allMimetypes.add(Website.CONTENT_ITEM_TYPE);
        allMimetypes.add(Note.CONTENT_ITEM_TYPE);
        allMimetypes.add(Event.CONTENT_ITEM_TYPE);
        allMimetypes.add(CommonDataKinds.Im.CONTENT_ITEM_TYPE);
        allMimetypes.add(SipAddress.CONTENT_ITEM_TYPE);
        allMimetypes.add(Relation.CONTENT_ITEM_TYPE);
        allMimetypes.add(GroupMembership.CONTENT_ITEM_TYPE);
        
        // Defaults used when no choice was saved for this action: six kinds for vCard sharing (0,
        // 4), five for QR sharing (1), all fourteen for file export (5), and four for the
        // remaining actions (2 and 3).
        switch(actionType)
        {
        case 0:
        case 4:
            defaultMimetypes = new HashSet<>();
            defaultMimetypes.add(Photo.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(StructuredName.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Organization.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Phone.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Email.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Website.CONTENT_ITEM_TYPE);
            break;
        case 1:
            defaultMimetypes = new HashSet<>();
            defaultMimetypes.add(Photo.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(StructuredName.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Organization.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Phone.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Email.CONTENT_ITEM_TYPE);
            break;
        case 5:
            defaultMimetypes = new HashSet<>();
            defaultMimetypes.add(Photo.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(StructuredName.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Nickname.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Organization.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Phone.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Email.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(StructuredPostal.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Website.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Note.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Event.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(CommonDataKinds.Im.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(SipAddress.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Relation.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(GroupMembership.CONTENT_ITEM_TYPE);
            break;
        default:
            defaultMimetypes = new HashSet<>();
            defaultMimetypes.add(StructuredName.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Organization.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Phone.CONTENT_ITEM_TYPE);
            defaultMimetypes.add(Email.CONTENT_ITEM_TYPE);
            break;
        }

        final int n = items.size();
        final String[] mimeTypeList = new String[n];
        final String[] mimeTypeLabelList = new String[n];
        final boolean[] checkedList = new boolean[n];
        activeMimetypes = new HashSet<>();
        // Preference access is wrapped in a try block. When it fails, prefs stays null and the
        // built-in defaults are used.
        SharedPreferences prefs = null;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } catch(Exception e) {
        }
        // Saved choices are stored per action under the key prefix plus the action number, for
        // example "action_share_vcard_mimetypes_1" for QR sharing. The result is copied into a
        // fresh set before use.
        Set<String> active = prefs != null ? prefs.getStringSet("action_share_vcard_mimetypes_" + actionType, defaultMimetypes) :
                                             defaultMimetypes;
        for(String type : active) activeMimetypes.add(type);

        // Fills the parallel arrays from items. A kind that is saved but not shown, such as the
        // photo for action 2, simply has no row.
        for(int i = 0; i < n; ++i) {
            MimeTypeItem item = items.get(i);
            mimeTypeList[i] = item.mimeType;
            mimeTypeLabelList[i] = item.label;
            if(activeMimetypes.contains(mimeTypeList[i])) checkedList[i] = true;
            else checkedList[i] = false;
        }

        // Converts dp to pixels with rounding. At density 2.0 the icon is (int)48.5 = 48 px and
        // the padding is (int)16.5 = 16 px; at density 1.5 they become 36 and 12.
        final float dens = myApplication.density;
        final int iconSize = (int)(24 * dens + 0.5);
        final int padding = (int)(8 * dens + 0.5);
        
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        // Titles by action. A value outside 0 to 5 leaves the dialog without a title.
        switch(actionType) {
        case 2: ad.setTitle(R.string.send_as_text); break;
        case 1: ad.setTitle(R.string.action_share_qrcode_via); break;
        case 0: case 4: ad.setTitle(R.string.action_share_vcard_via); break;
        case 3: ad.setTitle(R.string.show_qrcode); break;
        case 5: ad.setTitle(R.string.export_to_vcf_file); break;
        }
        // Row view override: the left side gets the data kind's icon tinted with the settings
        // colour, and the right-hand compound drawable supplied by the base row is reused, resized
        // to iconSize. Both are mutated first, so changing bounds or tint does not alter other
        // users of the same drawable.
        ListAdapter adapt = new MultiChoiceAdapter(context, mimeTypeLabelList, settingsController) {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                View v = super.getView(pos, convertView, parent);
                if(v instanceof CheckedTextView) {
                    CheckedTextView textView = (CheckedTextView)v;
                    Drawable[] drawables = textView.getCompoundDrawables();
                    MimeTypeItem item = items.get(pos);
                    Drawable bef = MimeIcons.getIcon(getContext(), item.mimeType);
                    if(bef != null) {
                        bef = bef.mutate();
                        bef.setBounds(0, 0, iconSize, iconSize);
                        bef.setTint(settingsController.tintColor);
                    }
                    // Reads slot 2 of the compound drawables, the right-hand one. The base row
                    // view must supply it.
                    Drawable aft = drawables[2].mutate();
                    aft.setBounds(0, 0, iconSize, iconSize);
                    textView.setCompoundDrawablePadding(padding);
                    textView.setCompoundDrawables(bef, null, aft, null);
                }
                return v;
            }
        };
        AlertDialog dialog = null;
        // No adapter click handler is given here. Toggling is done by the list's item listener,
        // which is installed after the dialog is shown.
        ad.setAdapter(adapt, null);
        // OK handler. It collects the checked kinds, saves them under this action's key so the
        // next dialog starts from them, closes the dialog, and computes the omitted kinds as the
        // complement within allMimetypes.
        ad.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
            Set<String> nextActiveSet = new HashSet<>();
            for(int i = 0; i < n; ++i) {
                if(checkedList[i]) nextActiveSet.add(mimeTypeList[i]);
            }
            SharedPreferences prefs1 = null;
            if(context != null) {
                try {
                    prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
                } catch(Exception e) {
                }
            }
            // commit writes synchronously, so the saved choice is already stored before the chosen
            // action begins.
            new NullSafeEditor(prefs1).putStringSet("action_share_vcard_mimetypes_" + actionType, nextActiveSet).commit();
            dialog1.cancel();
            // Example: with the QR defaults, 5 of the 14 kinds are checked, so omitTypes holds the
            // other 9. These omitted kinds, not the checked ones, are what every action below
            // receives.
            final Set<String> omitTypes = new HashSet<>();
            for(String mimeType : allMimetypes) {
                if(!nextActiveSet.contains(mimeType)) omitTypes.add(mimeType);
            }
            
            switch(actionType)
            {
            case 0: shareVcardDirect(context, contactId, omitTypes); break;
            case 1:
            // Actions 1 and 3 share one path. Code 1 sends the image through a chooser, and code 3
            // opens it with a viewer.
            case 3: shareContactImage(context, contactId, omitTypes, actionType == 1 ? 1 : 3); break;
            // Action 4 writes the selected contacts to a timestamp-named cache file in the
            // background. The task then offers the file through a share chooser.
            case 4:
            {
                try {
                    // Uses the vCard sharing format preference, where "default" maps to
                    // v21_generic. This differs from file export, which defaults to v30_generic.
                    String vcardType = PreferenceHelper.getString(context, "vcard_format_action_share_vcard_via", "v21_generic");
                    if("default".equals(vcardType)) vcardType = "v21_generic";
                    // Name such as "vcards_" followed by the yyyyMMdd_HHmmss time. It serves both
                    // as the cache file name and as the share subject.
                    final String subject = generateTimestampName();
                    deleteOldCacheFiles(context);
                    File file = getCacheFile(context, subject, ".vcf");
                    try {
                        if(file.exists()) file.delete();
                    } catch(Exception e) {
                        showError(context, e.toString());
                        // Leaves the switch after showing the error, so no task starts and no file
                        // is shared.
                        break;
                    }
                    try {
                        file.createNewFile();
                    } catch(IOException e) {
                        showError(context, e.toString());
                        break;
                    }
                    // A FileProvider URI is needed, since the file sits in private cache storage
                    // and is read by the chosen app under the read grant added in onPostExecute.
                    Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.contacts_file_provider_authority), file);
                    // Action code 0 makes the task open the share chooser with the timestamp
                    // subject when it finishes. The photo and custom flags are read from the omit
                    // set.
                    new VcardExportTask((Activity)context, uri, vcardType, selection,
                            omitTypes.contains(Photo.CONTENT_ITEM_TYPE),
                            omitTypes.contains("X-ANDROID-CUSTOM"),
                            omitTypes,
                            context.getString(R.string.action_share_vcard_via),
                            0, subject, null).execute();
                } catch(Exception e) {
                    showError(context, e.toString());
                }
                break;
            }
            // Action 5 passes the omitted kinds on as the field set, together with the caller's
            // trash file or target URI.
            case 5: sendVcardFile(context, selection, omitTypes, trashFile, fileUri, null); break;
            // Action 2 loads the quick contact card with the omitted kinds excluded. It renders
            // the title, the top groups and the bottom groups as plain text and sends it as
            // text/plain.
            case 2:
            {
                final Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contactId));
                // The omit set is turned into an array and handed to the loader. loadQuickContact
                // returns null when no card can be built, and then nothing is sent.
                final QuickContactLoader quickContactLoader = new QuickContactLoader(context, contactData, contactUri, true, omitTypes.toArray(new String[omitTypes.size()]));
                final QuickContactActivity.PopupLayout contactCard = quickContactLoader.loadQuickContact();
                if(contactCard != null) {
                    String title = contactCard.title;
                    if(TextUtils.isEmpty(title)) title = context.getResources().getString(R.string.about_card_title);
                    StringBuilder sb = new StringBuilder(title);
                    sb.append(ContactUtils.lineSeparator);
                    // Tracks whether a top entry has produced text. The first top entry gets a
                    // leading separator, giving a blank line after the title. Once an entry with
                    // content has ended in a double separator, later top entries need no leading
                    // one. An entry with no text leaves the flag false, so the next entry adds the
                    // leading separator again.
                    boolean footerEntry = false;
                    // Top entries print label, value and extra on their own lines. With separator
                    // S, title "Ann" and one entry "Mobile"/"555", the text so far reads Ann S S
                    // Mobile S 555 S S.
                    for(List<ExpandingEntryCardView.CardEntry> ce : contactCard.topGroups) {
                        for(ExpandingEntryCardView.CardEntry entry : ce) {
                            if(!footerEntry) sb.append(ContactUtils.lineSeparator);
                            boolean lineFeed = false;
                            if(!TextUtils.isEmpty(entry.label)) {
                                sb.append(entry.label);
                                sb.append(ContactUtils.lineSeparator);
                                lineFeed = true;
                            }
                            if(!TextUtils.isEmpty(entry.value)) {
                                sb.append(entry.value);
                                sb.append(ContactUtils.lineSeparator);
                                lineFeed = true;
                            }
                            if(!TextUtils.isEmpty(entry.extra)) {
                                sb.append(entry.extra);
                                sb.append(ContactUtils.lineSeparator);
                                lineFeed = true;
                            }
                            if(lineFeed) {
                                sb.append(ContactUtils.lineSeparator);
                                footerEntry = true;
                            }
                        }
                    }
                    // Bottom entries put a colon after the label. When any top entry had text,
                    // each bottom entry starts with an extra separator, which leaves a blank line
                    // between entries.
                    for(List<ExpandingEntryCardView.CardEntry> ce : contactCard.bottomGroups) {
                        for(ExpandingEntryCardView.CardEntry entry : ce) {
                            if(footerEntry) sb.append(ContactUtils.lineSeparator);
                            if(!TextUtils.isEmpty(entry.label)) {
                                sb.append(entry.label);
                                sb.append(':');
                                sb.append(ContactUtils.lineSeparator);
                            }
                            if(!TextUtils.isEmpty(entry.value)) {
                                sb.append(entry.value);
                                sb.append(ContactUtils.lineSeparator);
                            }
                            if(!TextUtils.isEmpty(entry.extra)) {
                                sb.append(entry.extra);
                                sb.append(ContactUtils.lineSeparator);
                            }
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                    try {
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_as_text)));
                    } catch (ActivityNotFoundException e) {
                        showError(context, e.toString());
                    }
                }
                // Resets the loader whether or not a card was built, after the text has been sent
                // or skipped.
                quickContactLoader.loader.reset();
                break;
            }
            // Unknown action codes just close the dialog, after the choice has been saved.
            default: return;
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog without saving the checked state.
                dialog.cancel();
            }
        });
        // The dialog must be created and shown before its ListView can be set up. Choice mode, the
        // click listener and the initial checks are applied only then.
        dialog = ad.create();
        dialog.show();
        ListView list = dialog.getListView();
        list.setItemsCanFocus(false);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(view instanceof CheckedTextView) {
                    CheckedTextView textView = (CheckedTextView)view;
                    // Flips the stored state and the visible check together. The OK handler reads
                    // only checkedList, so the array is what counts.
                    checkedList[position] = !checkedList[position];
                    textView.setChecked(checkedList[position]);
                }
            }
        });
        // Makes the list's checked state match the saved or default choice on first display.
        for(int i = 0; i < n; ++i) list.setItemChecked(i, checkedList[i]);
        if (transparentScreen) settingsController.styleTransparentDialog(dialog);
        else settingsController.styleDialog(dialog, true);
    }
    /**
     * Builds a QR code from a contact's vCard, optionally with the photo in the centre, saves it
     * as a PNG in the cache and sends or views it. With the "default" format it encodes the
     * provider's photo-free vCard once. Otherwise it writes its own vCard and keeps omitting
     * fields until the text fits. The fieldSet argument is modified: fields dropped while
     * shrinking are added to it.
     */
    public static void shareContactImage(final Context context, final long contactId, final Set<String> fieldSet, final int shareType) {
        final EncodeHintType hintsUtf = EncodeHintType.CHARACTER_SET;
        String fname = null;
        String lookupKey = null;
        Cursor c = null;
        try {
            // Fetches the lookup key and display name by _ID. A missing contact leaves both null,
            // and the method returns silently.
            c = context.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME}, Contacts._ID+" = "+contactId, null, null);
            if(c != null && c.moveToFirst()) {
                lookupKey = c.getString(0);
                fname = c.getString(1);
            }
        } finally {
            if(c != null) c.close();
        }
        if(lookupKey == null || fname == null) return;
        try {
            String vcardType;
            Uri uri;
            vcardType = PreferenceHelper.getString(context, "vcard_format_action_share_qrcode_via", "v30_generic");
            boolean useProvider = false;
            File trashFile = null;
            if ("default".equals(vcardType)) {
                useProvider = true;
                // Asks the contacts provider for its own vCard of this contact, with the no_photo
                // query parameter, and skips the local composer.
                uri = Contacts.CONTENT_VCARD_URI.buildUpon().appendPath(lookupKey).appendQueryParameter("no_photo", "true").build();
            } else {
                // An empty display name is replaced with a timestamp name, so the cache file and
                // the later PNG get a usable name.
                if(TextUtils.isEmpty(fname)) fname = generateTimestampName();
                // Old cache files are purged before this method writes new ones in the cache
                // directory.
                deleteOldCacheFiles(context);
                trashFile = getCacheFile(context, fname, ".vcf");
                try {
                    if(trashFile.exists()) trashFile.delete();
                } catch(Exception e) {
                    showError(context, e.toString());
                    return;
                }
                try {
                    trashFile.createNewFile();
                } catch(IOException e) {
                    showError(context, e.toString());
                    return;
                }
                // Always passes true for the photo flag. The custom flag still follows whether the
                // omit set contains "X-ANDROID-CUSTOM".
                uri = writeVcard(context, FileProvider.getUriForFile(context,
                        context.getString(R.string.contacts_file_provider_authority), trashFile), vcardType, contactId,
                        true,
                        fieldSet.contains("X-ANDROID-CUSTOM"),
                        fieldSet);
            }
            if(uri == null) return;
            // Reads back the whole vCard as text, since the QR encoder needs the string rather
            // than a file. A null read ends the method silently.
            String vcardText = ContactUtils.readTextFromUri(context, uri);
            if(vcardText == null) return;
            Bitmap contactPhotoBmp = null;
            // Loads the photo for the centre overlay only when the photo kind is not omitted. The
            // result may be the theme placeholder rather than a stored photo.
            if(!fieldSet.contains(Photo.CONTENT_ITEM_TYPE)) contactPhotoBmp = getContactPhoto(context, contactId);
            Bitmap qrBitmap = null;
            // The provider path encodes once without catching locally. An encoding failure falls
            // through to the outer catch and shows an error toast.
            if(useProvider) {
                QrEncoder qrEncoder = new QrEncoder(vcardText);
                qrEncoder.hints.put(hintsUtf, "UTF-8");
                // Every encoding uses a 625 by 625 pixel target.
                qrEncoder.width = 625;
                qrEncoder.height = 625;
                qrBitmap = qrEncoder.encode();
            } else {
                // Order in which fields are sacrificed when the code overflows, taken from the
                // end: group membership goes first, then relation, SIP, IM, event, custom, note,
                // postal, website, nickname, organization and email, and the structured name goes
                // last.
                ArrayList<String> fieldList = new ArrayList<>();
                fieldList.add(StructuredName.CONTENT_ITEM_TYPE);
                fieldList.add(Phone.CONTENT_ITEM_TYPE);
                fieldList.add(Email.CONTENT_ITEM_TYPE);
                fieldList.add(Organization.CONTENT_ITEM_TYPE);
                fieldList.add(Nickname.CONTENT_ITEM_TYPE);
                fieldList.add(Website.CONTENT_ITEM_TYPE);
                fieldList.add(StructuredPostal.CONTENT_ITEM_TYPE);
                fieldList.add(Note.CONTENT_ITEM_TYPE);
                fieldList.add("X-ANDROID-CUSTOM");
                fieldList.add(Event.CONTENT_ITEM_TYPE);
                fieldList.add(CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                fieldList.add(SipAddress.CONTENT_ITEM_TYPE);
                fieldList.add(Relation.CONTENT_ITEM_TYPE);
                fieldList.add(GroupMembership.CONTENT_ITEM_TYPE);
                boolean retryNeeded = true;
                while(retryNeeded) {
                    retryNeeded = false;
                    // With no photo, only the character set hint is used. With a photo, error
                    // correction level H is added, so the symbol stays readable after the centre
                    // is covered.
                    if(contactPhotoBmp == null) {
                        try {
                            QrEncoder qrEncoder = new QrEncoder(vcardText);
                            qrEncoder.hints.put(hintsUtf, "UTF-8");
                            qrEncoder.width = 625;
                            qrEncoder.height = 625;
                            qrBitmap = qrEncoder.encode();
                        } catch(Exception e) {
                            retryNeeded = true;
                        }
                    } else {
                        try {
                            QrEncoder qrEncoder = new QrEncoder(vcardText);
                            qrEncoder.hints.put(hintsUtf, "UTF-8");
                            qrEncoder.hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                            qrEncoder.width = 625;
                            qrEncoder.height = 625;
                            qrBitmap = qrEncoder.encode();
                        } catch(Exception e) {
                            retryNeeded = true;
                        }
                    }
                    if(retryNeeded) {
                        // The vCard does not fit into a QR code: drop the last still included field and rebuild it
                        try {
                            // The cache file is recreated empty before the shorter vCard is
                            // written. Failure here ends the method silently.
                            if(trashFile.exists()) trashFile.delete();
                        } catch(Exception ignored) {
                            return;
                        }
                        try {
                            trashFile.createNewFile();
                        } catch(IOException ignored) {
                            return;
                        }
                        retryNeeded = false;
                        // Walks from the end. Fields already in the omit set are simply removed
                        // from the list; the first one not yet omitted is removed, added to the
                        // omit set, and triggers a retry. Example: if group and relation are
                        // already omitted, the first failure drops SIP. An exhausted list returns
                        // without a QR code.
                        int index = fieldList.size() - 1;
                        if(index >= 0) {
                            do {
                                String next = fieldList.get(index);
                                if(!fieldSet.contains(next)) {
                                    fieldList.remove(index);
                                    fieldSet.add(next);
                                    retryNeeded = true;
                                    break;
                                }
                                fieldList.remove(index);
                            } while(--index >= 0);
                        }
                        if(!retryNeeded) return;
                        Uri nuri = writeVcard(context, FileProvider.getUriForFile(context,
                                context.getString(R.string.contacts_file_provider_authority),
                                trashFile), vcardType, contactId,
                                true,
                                fieldSet.contains("X-ANDROID-CUSTOM"),
                                fieldSet);
                        if(nuri == null) return;
                        vcardText = ContactUtils.readTextFromUri(context, nuri);
                        // Another round runs only if the shortened vCard could be read. Otherwise
                        // the loop ends, and the null bitmap from the failed attempt makes the
                        // method return.
                        retryNeeded = vcardText != null;
                    }
                }
            }
            if(qrBitmap == null) return;
            // Shrinks the photo to fit within a quarter of the QR size, keeping its aspect ratio,
            // and places it in the centre over a white backing. A 624 by 312 photo on the 625 px
            // code gets a 156 by 156 box and scales 0.25 and 0.5; the smaller factor wins, giving
            // 156 by 78.
            if(contactPhotoBmp != null) {
                try {
                    int lwidth = qrBitmap.getWidth() / 4;
                    int lheight = qrBitmap.getHeight() / 4;
                    if(contactPhotoBmp.getHeight() > lheight || contactPhotoBmp.getWidth() > lwidth) {
                        float scale = contactPhotoBmp.getHeight() > lheight ? ((float)lheight) / contactPhotoBmp.getHeight() : 1.0f;
                        float scale2 = contactPhotoBmp.getWidth() > lwidth ? ((float)lwidth) / contactPhotoBmp.getWidth() : 1.0f;
                        if (scale2 < scale) scale = scale2;
                        try {
                            contactPhotoBmp = Bitmap.createScaledBitmap(contactPhotoBmp, (int)(contactPhotoBmp.getWidth() * scale), (int)(contactPhotoBmp.getHeight() * scale), true);
                        } catch (Exception ignored) {}
                    }
                    // The backing is one tenth of the photo width larger in both directions. For
                    // the 156 by 78 photo it is 171 by 93, which leaves about 7 px of white around
                    // the photo once both are centred.
                    int wborder = contactPhotoBmp.getWidth() / 10;
                    Bitmap res = Bitmap.createBitmap(contactPhotoBmp.getWidth() + wborder, contactPhotoBmp.getHeight() + wborder, contactPhotoBmp.getConfig());
                    res.eraseColor(Color.WHITE);
                    // Both the backing and the photo are passed through ContactUtils.maskBitmap
                    // with the same argument before being overlaid, backing first and then the
                    // photo.
                    res = ContactUtils.maskBitmap(res, 11);
                    qrBitmap = overlayBitmap(qrBitmap, res);
                    res = ContactUtils.maskBitmap(contactPhotoBmp, 11);
                    qrBitmap = overlayBitmap(qrBitmap, res);
                } catch (Exception e) {
                    showError(context, e.toString());
                    return;
                }
            }
            File qrFile;
            try {
                // The PNG is named after the display name (or its timestamp replacement), capped
                // at 45 characters before ".png".
                qrFile = getCacheFile(context, fname, ".png");
            } catch(Exception e) {
                return;
            }
            try {
                if(qrFile.exists()) qrFile.delete();
            } catch(Exception e) {
                showError(context, e.toString());
                return;
            }
            try {
                FileOutputStream outputStream = new FileOutputStream(qrFile);
                // Compression and close failures are ignored. A URI is still built for the file,
                // whatever it then contains.
                qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch(Exception ignored) {
            }
            uri = FileProvider.getUriForFile(context, context.getString(R.string.contacts_file_provider_authority), qrFile);
            String action = shareType == 1 ? Intent.ACTION_SEND : Intent.ACTION_VIEW;
            Intent intent = new Intent(action);
            if (shareType == 3) {
                intent.setDataAndType(uri, "image/*");
            } else {
                final String mimeType = context.getContentResolver().getType(uri);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, fname);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                if (shareType == 1) {
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share_qrcode_via)));
                } else {
                    context.startActivity(intent);
                }
            } catch(ActivityNotFoundException e) {
                showError(context, e.toString());
            }
        } catch(Exception e) {
            showError(context, e.toString());
        }
    }
    /**
     * Returns the absolute path of a "Trash" folder under the app data directory, creating it with
     * its parents if it does not exist yet.
     */
    public static String getTrashDirectory() {
        File directory = new File(ContactUtils.getDataDir(), "Trash");
        if(!directory.exists()) directory.mkdirs();
        return directory.getAbsolutePath();
    }
    /**
     * Only hides and detaches the controller view. Releasing mediaPlayer is left to the caller,
     * and the row handlers do that right after calling this.
     */
    public static void stopPlayback() {
        if(container != null) {
            MediaController controller = mediaController;
            if(controller != null) {
                controller.hide();
                container.removeView(mediaController);
                mediaController = null;
                container = null;
            }
        }
    }
    /**
     * True when the trash folder exists and holds at least one entry whose name ends in ".vcf".
     * Calling getTrashDirectory also creates the folder if needed.
     */
    public static boolean hasTrashVcards(Context context) {
        File directory = new File(getTrashDirectory());
        return directory.exists() && directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".vcf");
            }
        }).length > 0;
    }
    /**
     * One row of the field dialog: the localised label that is shown and the data MIME type it
     * stands for.
     */
    public static class MimeTypeItem {
        public final String label;
        public final String mimeType;

        public MimeTypeItem(String label, String mimeType) {
            this.label = label;
            this.mimeType = mimeType;
        }
    }
    /**
     * Deletes files in the cache directory that are older than 24 * 60 * 60 * 1000 = 86,400,000 ms
     * and carry one of the listed vCard, image or audio extensions. Anything younger, or with
     * another extension, is kept, so files shared within the last day stay readable.
     */
    public static void deleteOldCacheFiles(Context context) {
        File cacheDir = context.getCacheDir();
        for(File file : cacheDir.listFiles()) {
            if(System.currentTimeMillis() - file.lastModified() > 24 * 60 * 60 * 1000) {
                if(file.getName().endsWith(".vcf")
                   || file.getName().endsWith(".png")
                   || file.getName().endsWith(".mp4")
                   || file.getName().endsWith(".mp3")
                   || file.getName().endsWith(".m4a")
                   || file.getName().endsWith(".3gp")
                   || file.getName().endsWith(".aac")
                   || file.getName().endsWith(".webm")) {
                    file.delete();
                }
            }
        }
    }
    public static String generateTimestampName() {
        // Locale.US keeps the digits in the "vcards_" plus yyyyMMdd_HHmmss name ASCII on any
        // device locale. The result is always 22 characters long.
        return "vcards_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()).toString();
    }
    /**
     * Shows the export-failure message with the given detail as a long toast, centred, on the
     * application context. The passed context is used only to format the string. Any exception is
     * swallowed, so reporting an error cannot throw.
     */
    public static void showError(Context context, String message) {
        try {
            final ToastMaker toast = ToastMaker.make(myApplication.appContext, context.getString(R.string.fail_reason_error_occurred_during_export, message), Toast.LENGTH_LONG);
            toast.toast.setGravity(Gravity.CENTER, 0, 0);
            toast.toast.show();
        } catch(Exception ignored) {
        }
    }
    /**
     * Returns a new bitmap the size of bmp1, with bmp2 drawn centred on top. Offsets are half the
     * size difference, so a 171 by 93 image on a 625 by 625 base lands at left 227 and top 266. A
     * larger bmp2 gets negative offsets and is clipped.
     */
    public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
        int width = bmp1.getWidth();
        int height = bmp1.getHeight();
        int width2 = bmp2.getWidth();
        int height2 = bmp2.getHeight();
        Bitmap bmOverlay = Bitmap.createBitmap(width, height, bmp1.getConfig());
        float left = (float) (width * 0.5 - width2 * 0.5);
        float top = (float) (height * 0.5 - height2 * 0.5);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, left, top, null);
        return bmOverlay;
    }
    /**
     * Shares one contact's vCard through a chooser. A custom format preference writes a vCard to a
     * cache file through writeVcard, using fieldSet. The "default" format hands over the contacts
     * provider's vCard URI for the lookup key, where fieldSet plays no part. An id of -1 skips the
     * query and returns at once.
     */
    public static void shareVcardDirect(Context context, long contactId, Set<String> fieldSet){
        String fname = null;
        String lookupKey = null;
        if(contactId != -1) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME}, Contacts._ID + " = " + contactId, null, null);
                if (c != null && c.moveToFirst()) {
                    lookupKey = c.getString(0);
                    fname = c.getString(1);
                }
            } finally {
                if(c != null)
                    c.close();
            }
        }
        if(lookupKey == null || fname == null)
            return;
        try {
            String vcardType;
            Uri uri;
            File trashFile;
            vcardType = PreferenceHelper.getString(context, "vcard_format_action_share_vcard_via", "v21_generic");
            // Here fieldSet sets both the photo and the custom flag, so a set holding the photo
            // kind adds the photo bit.
            if(!"default".equals(vcardType)) {
                if(TextUtils.isEmpty(fname)) fname = generateTimestampName();
                deleteOldCacheFiles(context);
                trashFile = getCacheFile(context, fname, ".vcf");
                try {
                    if(trashFile.exists())
                        trashFile.delete();
                } catch(Exception e) {
                    showError(context, e.toString());
                    return;
                }
                try {
                    trashFile.createNewFile();
                } catch(IOException e) {
                    showError(context, e.toString());
                    return;
                }
                uri = writeVcard(context, FileProvider.getUriForFile(context,
                                        context.getString(R.string.contacts_file_provider_authority), trashFile), vcardType, contactId,
                                        fieldSet.contains(Photo.CONTENT_ITEM_TYPE),
                                        fieldSet.contains("X-ANDROID-CUSTOM"),
                                        fieldSet);
            } else {
                uri = Contacts.CONTENT_VCARD_URI.buildUpon().appendPath(lookupKey).build();
            }
            // A null URI from writeVcard means the failure was already reported or there was
            // nothing to write, so no intent is started.
            if(uri != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/x-vcard");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, fname);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share_vcard_via)));
                } catch(ActivityNotFoundException e) {
                    showError(context, e.toString());
                }
            }
        } catch(Exception e) {
            showError(context, e.toString());
        }
    }
    /**
     * Opens the field dialog only when a custom vCard format is set. With "default", the provider
     * vCard cannot be filtered, so it shares directly with an empty omit set.
     */
    public static void shareVcardAction(Context context, AppSettings2 settingsController, long id, boolean transparentScreen) {
        String vcardType = PreferenceHelper.getString(context, "vcard_format_action_share_vcard_via", "v21_generic");
        if(!"default".equals(vcardType)) {
            VcardShare.showShareDialog(0, context, settingsController, id, null, transparentScreen, null, null, null);
        } else {
            shareVcardDirect(context, id, new HashSet<>());
        }
    }
    /**
     * Same split for QR sharing: the field dialog for a custom format, or a direct QR build from
     * the provider vCard with the "default" format.
     */
    public static void shareQrCodeAction(Context context, AppSettings2 settingsController, long id, boolean transparentScreen) {
        String vcardType = PreferenceHelper.getString(context, "vcard_format_action_share_qrcode_via", "v30_generic");
        if(!"default".equals(vcardType)) {
            VcardShare.showShareDialog(1, context, settingsController, id, null, transparentScreen, null, null, null);
        } else {
            shareContactImage(context, id, new HashSet<>(), 1);
        }
    }
    /**
     * Same as QR sharing, but action 3 opens the image in a viewer instead of a chooser.
     */
    public static void showQrCodeAction(Context context, AppSettings2 settingsController, long id, boolean transparentScreen) {
        String vcardType = PreferenceHelper.getString(context, "vcard_format_action_share_qrcode_via", "v30_generic");
        if(!"default".equals(vcardType)) {
            VcardShare.showShareDialog(3, context, settingsController, id, null, transparentScreen, null, null, null);
        } else {
            shareContactImage(context, id, new HashSet<>(), 3);
        }
    }
    /**
     * Text sharing always goes through the field dialog, since it never depends on a vCard format.
     */
    public static void shareAsText(Context context, AppSettings2 settingsController, long id, ContactsDatabase contactData, boolean transparentScreen) {
        showShareDialog(2, context, settingsController, id, contactData, transparentScreen, null, null, null);
    }
    /**
     * Collects voice recordings into a day-grouped, newest-first list dialog. A selectionType
     * below 2 means the records of the given phones; any other value means every stored record,
     * named via contact lookup. The static playback state is reset before the dialog opens.
     * Records whose file name does not parse into a date are left out.
     */
    public static void showRecordsDialog(Context context, AppSettings2 settingsController, boolean transparentScreen, ContactsDatabase contactData, String[] phones, String name, int selectionType) {
        final ArrayList<VoiceRecord> items = new ArrayList<>();
        boolean multiPhones = true;
        // With the phones array empty, the method returns without a dialog. With more than one
        // phone, each row also shows its description.
        if(selectionType < 2) {
            if(phones.length < 1) return;
            multiPhones = phones.length > 1;
            // With no name given, the first line of the first phone entry becomes the title. When
            // organizations are shown, the text after the entry's second line break is appended on
            // a new line: "A\nB\nC" gives the title "A\nC".
            if(TextUtils.isEmpty(name)) {
                final int index = phones[0].indexOf('\n');
                if(index > 0) {
                    name = phones[0].substring(0, index);
                    if(ContactsDatabase.showOrganization) {
                        String company = phones[0].substring(index + 1);
                        int pos = company.indexOf('\n');
                        if(pos > 0) {
                            company = company.substring(pos + 1);
                            if(company.length() > 0) name = name + "\n" + company;
                        }
                    }
                } else {
                    name = phones[0];
                }
            }
            // Each entry may be "number\nlabel". The number becomes the lookup key after
            // normalizeNumber, and the row shows "number label". For "5551234\nMobile" the key
            // comes from "5551234" and the row shows "5551234 Mobile". Empty numbers are skipped.
            for(String phone : phones) {
                String displayName = phone;
                final int index = phone.indexOf('\n');
                if(index > 0) {
                    final String number = phone.substring(0, index);
                    displayName = number + " " + phone.substring(index + 1);
                    phone = number;
                }
                if(TextUtils.isEmpty(phone)) continue;
                String key = contactData.normalizeNumber(phone);
                // Voice records are keyed by normalized number in ContactUtils.voiceRecords, each
                // key holding a list of file names.
                List<String> fileNames = ContactUtils.voiceRecords.get(key);
                if(fileNames != null) {
                    for(String fname : fileNames) {
                        VoiceRecord voiceRecord = new VoiceRecord(key, fname, displayName, phone);
                        if(voiceRecord.dateText != null) items.add(voiceRecord);
                    }
                }
            }
        } else {
            // All-records mode walks every key with at least one file. Each key is resolved to a
            // contact name once per file.
            if(ContactUtils.voiceRecords != null && ContactUtils.voiceRecords.size() > 0) {
                for(Map.Entry<String,List<String>> entry : ContactUtils.voiceRecords.entrySet()) {
                    String key = entry.getKey();
                    List<String> fileNames = entry.getValue();
                    if(!TextUtils.isEmpty(key) && fileNames != null && fileNames.size() > 0) {
                        for(String fname : fileNames) {
                            String displayName;
                            if(key == null || key.length() == 0) {
                                displayName = "";
                            } else {
                                String formatted;
                                try {
                                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                    // Parses the key first with a leading plus and then as it
                                    // stands, both against the app country code. The first valid
                                    // parse is formatted internationally; otherwise the raw key is
                                    // used. The formatted number is then looked up as a contact
                                    // name.
                                    Phonenumber.PhoneNumber number = phoneUtil.parse("+" + key, myApplication.countryCode);
                                    if(!phoneUtil.isValidNumber(number)) {
                                        number = phoneUtil.parse(key, myApplication.countryCode);
                                        if(!phoneUtil.isValidNumber(number)) {
                                            formatted = key;
                                        } else {
                                            formatted = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                        }
                                    } else {
                                        formatted = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                    }
                                } catch(NumberParseException e) {
                                    formatted = key;
                                }
                                displayName = contactData.getContactName(contactData.getContactIdByNumber(formatted));
                            }
                            // In this mode the record starts with no description and the contact
                            // name as display name. The adapter's description loader then resolves
                            // the name itself.
                            final VoiceRecord voiceRecord = new VoiceRecord(key, fname, null, displayName);
                            if(voiceRecord.dateText != null) items.add(voiceRecord);
                        }
                    }
                }
            }
        }
        // Uses VoiceRecord.compareTo, so the newest recording comes first. rebuildSections relies
        // on this order to keep each day's records together.
        Collections.sort(items);
        final AlertDialog.Builder ad = new AlertDialog.Builder(context);
        boolean multiRows = false;
        // A name that spans two lines becomes a spanned title: the first line bold, the rest at
        // 0.75 size.
        if(TextUtils.isEmpty(name)) ad.setTitle(R.string.dictaphone);
        else {
            int index = name.indexOf('\n');
            if(index > 0) {
                multiRows = true;
                SpannableString span = new SpannableString(name);
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(index + 1 < name.length())
                    span.setSpan(new RelativeSizeSpan(0.75f), index + 1, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ad.setTitle(span);
            } else ad.setTitle(name);
        }
        // Clears the shared playback state left over from any earlier dialog before the new
        // adapter and listeners use it.
        VcardShare.mediaPlayer = null;
        VcardShare.playingName = null;
        VcardShare.mediaController = null;
        VcardShare.container = null;
        // Created on the calling thread, so the handler posts to that thread's looper; it is
        // passed on to the track click listener.
        final Handler handler = new Handler();

        AlertDialog dialog = null;
        // The adapter is built from the sorted list. With selectionType 2 or more the description
        // flag is still true, because multiPhones keeps its initial value.
        RecordAdapter adapt = new RecordAdapter(context, settingsController, transparentScreen, contactData, R.layout.voice_record_item, R.id.vriTitle, items, selectionType, multiPhones);
        ad.setAdapter(adapt, null);
        // Closing and cancelling go through CancelClickListener and PlayerCancelListener. Row
        // clicks are routed to TrackClickListener with the adapter, list and handler.
        ad.setNegativeButton(R.string.close, new CancelClickListener());
        ad.setOnCancelListener(new PlayerCancelListener());
        dialog = ad.create();
        dialog.show();
        ListView list = dialog.getListView();
        list.setOnItemClickListener(new TrackClickListener(adapt, context, list, handler));
        if (transparentScreen) settingsController.styleTransparentDialog(dialog);
        else settingsController.styleDialog(dialog, false);
        // The dialog's title view is looked up by its platform id and made multi-line with a
        // normal typeface. The bold span alone then styles the first line.
        if(multiRows) {
            final int resId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            final TextView tv = dialog.findViewById(resId);
            if(tv != null) {
                tv.setSingleLine(false);
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }
    /**
     * One recorded file, dated from its name. Text before the first dot is parsed as
     * yyyy-MM-dd-HH-mm-ss. dayDate is the midnight of that day, used for grouping, and dateText
     * and timeText are short locale forms. When the name does not parse, every derived field is
     * null, and the callers drop such records.
     */
    public static class VoiceRecord implements Comparable {
        /**
         * True while this record is the one playing. The row shows the pause icon for it instead
         * of the play icon.
         */
        public boolean selected;
        public final String contactKey;
        public final String fileName;
        public final Date parsedDate;
        public final Date dayDate;
        public final String dateText;
        public final String timeText;
        /**
         * Starts as the text passed in, null for lookup rows. The description loader fills it in,
         * and getView draws it as a title line plus an optional second line.
         */
        public String description;
        public final String displayName;

        public VoiceRecord(String contactKey, String fileName, String description, String displayName) {
            this.contactKey = contactKey;
            this.fileName = fileName;
            this.description = description;
            this.displayName = displayName;
            int pos = fileName.indexOf('.');
            // Covers both a name with no dot (-1) and one that starts with a dot (0).
            if(pos <= 0) {
                parsedDate = null;
                dayDate = null;
                dateText = null;
                timeText = null;
                return;
            }
            final String strDate = fileName.substring(0, pos);
            final ParsePosition parsePosition = new ParsePosition(0);
            // Parsing with a ParsePosition returns null instead of throwing on text that does not
            // match. That null is what marks a record as unusable.
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            parsedDate = formatter.parse(strDate, parsePosition);
            if(parsedDate == null) {
                dayDate = null;
                dateText = null;
                timeText = null;
                return;
            }
            // The format has no milliseconds, so zeroing hours, minutes and seconds gives an exact
            // local midnight. Two records from the same day therefore have equal dayDate values.
            dayDate = new Date(parsedDate.getTime());
            dayDate.setHours(0);
            dayDate.setMinutes(0);
            dayDate.setSeconds(0);
            dateText = java.text.DateFormat.getDateTimeInstance(
                    java.text.DateFormat.SHORT, java.text.DateFormat.SHORT,
                    myApplication.appContext.getResources().getConfiguration().locale)
                    .format(parsedDate);
            timeText = java.text.DateFormat.getTimeInstance(
                    java.text.DateFormat.SHORT,
                    myApplication.appContext.getResources().getConfiguration().locale)
                    .format(parsedDate);

            selected = false;
        }
        @Override
        public int compareTo(Object o) {
            VoiceRecord vr = (VoiceRecord)o;
            if(vr == null) return -1;
            if(parsedDate == null && vr.parsedDate == null) return 0;
            if(parsedDate == null) return 1;
            if(vr.parsedDate == null) return -1;
            return vr.parsedDate.compareTo(parsedDate);
        }
        /**
         * Name of the audio file in the voice directory: the contact key, a dash and the file
         * name. Export, share and delete all build the path from it.
         */
        public String getFileKey() {
            return contactKey + "-" + fileName;
        }
    }
    /**
     * Shows voice records with a day header above the first row of each day, a lazily loaded
     * caller description, and export, share and delete buttons. Section starts are kept in
     * sections, built from the newest-first item order, and must be rebuilt after any removal.
     */
    public static class RecordAdapter extends ArrayAdapter<VoiceRecord> implements SectionIndexer {
        /**
         * Resolves a number into display text off the UI thread. A known contact gives name,
         * email, phone and matched label lines; an unknown number gives the number plus a
         * geographic description; otherwise the number is returned as it is. The result is cached
         * on the record.
         */
        public class DescriptionLoader extends AsyncTask<String, Void, String> {
            public String key;
            public final VoiceRecord item;
            public View view;
            public DescriptionLoader(View view, VoiceRecord item) {
                this.item = item;
                this.view = view;
            }
            @Override
            public String doInBackground(String... params) {
                if(params.length < 1) return null;

                if(contactData != null) {
                    if(!TextUtils.isEmpty(params[0])) {
                        // key is set only when a lookup runs. onPostExecute ignores results while
                        // it is null, so nothing is cached when contactData is null or the number
                        // is empty.
                        this.key = params[0];
                        ContactInfo cntInfo = contactData.getNumberInfo(params[0]);
                        // A number with id -1 takes the geographic branch instead of reading
                        // contact details.
                        if(cntInfo.id != -1) {
                            StringBuilder sb = new StringBuilder();
                            ContactInfo2 cnt2 = contactData.getContactDetails(cntInfo.id, false);
                            if(!TextUtils.isEmpty(cnt2.displayName))
                                sb.append(cnt2.displayName);
                            if(!TextUtils.isEmpty(cnt2.emailAddress)) {
                                if(sb.length() > 0) sb.append('\n');
                                sb.append(cnt2.emailAddress);
                            }
                            if(!TextUtils.isEmpty(cnt2.phoneNumber)) {
                                if(sb.length() > 0) sb.append('\n');
                                sb.append(cnt2.phoneNumber);
                            }
                            if(!TextUtils.isEmpty(cntInfo.name)) {
                                if(sb.length() > 0) sb.append('\n');
                                sb.append(cntInfo.name);
                                if(!TextUtils.isEmpty(cntInfo.number)) {
                                    sb.append(' ');
                                    sb.append(cntInfo.number);
                                }
                            }
                            return sb.toString();
                        } else {
                            String result = contactData.getGeoDescription(getContext(), params[0]);
                            if(!TextUtils.isEmpty(result)) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(key).append("\n").append(result);
                                return sb.toString();
                            }
                        }
                    }
                }
                // Falls back to the input itself. Once cached as the description, getView stops
                // starting loaders for this record.
                return params[0];
            }

            @Override
            public void onPostExecute(String result) {
                if(item == null) return;
                // The description is saved on the record before the view check, so a recycled row
                // still shows it on its next bind.
                if(key == null || TextUtils.isEmpty(result)) return;
                item.description = result;
                // getView tags the description view with its record. When the row has since been
                // rebound to another record, the tags differ and the view is left untouched.
                if(view == null || view.getTag() != item) return;
                // The first line goes to the title view and the rest to the number view.
                // Single-line text hides the number view.
                int pos = result.indexOf('\n');
                if(pos > 0) {
                    TextView tv = view.findViewById(R.id.vriTitle);
                    tv.setVisibility(View.VISIBLE);
                    tv.setTextColor(controller.textColor);
                    tv.setText(result.substring(0, pos));
                    tv = view.findViewById(R.id.vriNumber);
                    tv.setVisibility(View.VISIBLE);
                    tv.setTextColor(controller.textColor);
                    tv.setText(result.substring(pos + 1));
                } else {
                    TextView tv = view.findViewById(R.id.vriTitle);
                    tv.setVisibility(View.VISIBLE);
                    tv.setTextColor(controller.textColor);
                    tv.setText(result);
                    tv = view.findViewById(R.id.vriNumber);
                    tv.setVisibility(View.GONE);
                }
            }
        }
        public class SectionHeader {
            public String label;
            public int position;
            public SectionHeader(String label, int position) {
                this.label = label;
                this.position = position;
            }
        }
        /**
         * Section headers in ascending position order, starting with position 0 whenever there are
         * items. getSectionForPosition's binary search depends on this order.
         */
        public List<SectionHeader> sections = new ArrayList<>();
        public LayoutInflater inflater;
        public ContactsDatabase contactData;
        public AppSettings2 controller;
        /**
         * Picks the transparent or the normal style for the delete confirmation dialog.
         */
        public final boolean fullScreen;
        /**
         * When false, rows hide the description area and no loaders are started.
         */
        public final boolean showDescription;
        public final Drawable playIcon;
        public final Drawable pauseIcon;
        public final Drawable shareIcon;
        public final Drawable archiveIcon;
        public final Drawable deleteIcon;
        public RecordAdapter(final Context context, final AppSettings2 util, boolean transparentScreen,
                             final ContactsDatabase contactData, final int layoutResourceId,
                             final int textViewResourceId, final List<VoiceRecord> items, final int type, boolean showDescription) {
            super(context, layoutResourceId, textViewResourceId, items);
            controller = util;
            fullScreen = transparentScreen;
            this.showDescription = showDescription;

            this.contactData = contactData;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Resources res = context.getResources();
            int cl = util.iconColor;
            // Each icon is a new drawable from the resource's constant state, mutated so the tint
            // applied below does not change other users of the same resource.
            playIcon = res.getDrawable(R.drawable.ic_play_arrow_24dp).getConstantState().newDrawable().mutate();
            pauseIcon = res.getDrawable(R.drawable.ic_pause_24dp).getConstantState().newDrawable().mutate();
            shareIcon = res.getDrawable(R.drawable.ic_share_white_24dp).getConstantState().newDrawable().mutate();
            archiveIcon = res.getDrawable(R.drawable.ic_archive_white_24dp).getConstantState().newDrawable().mutate();
            deleteIcon = res.getDrawable(R.drawable.ic_delete_24dp).getConstantState().newDrawable().mutate();
            myApplication.defaultTheme.applyTint(playIcon, cl);
            myApplication.defaultTheme.applyTint(pauseIcon, cl);
            myApplication.defaultTheme.applyTint(shareIcon, cl);
            myApplication.defaultTheme.applyTint(archiveIcon, cl);
            myApplication.defaultTheme.applyTint(deleteIcon, cl);
            // Sections are built right away from the initial items. The delete handler rebuilds
            // them after each removal.
            rebuildSections();
        }
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled rows are reused. Because of this every optional view has its visibility set
            // on both branches below.
            if (convertView == null) convertView = inflater.inflate(R.layout.voice_record_item, null);
            convertView.setBackgroundDrawable(controller.getItemBackground());

            final VoiceRecord voiceRecord = getItem(position);

            int section = getSectionForPosition(position);
            // The row is a section start exactly when the section found for it begins at this
            // position.
            if(getPositionForSection(section) == position) {
                TextView tv = convertView.findViewById(R.id.vriSection);
                tv.setVisibility(View.VISIBLE);
                tv.setTextColor(myApplication.defaultTheme.textColor);
                tv.setText(sections.get(section).label);
                convertView.findViewById(R.id.vriSectionDivider).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.vriSectionDivider).setBackgroundColor(myApplication.defaultTheme.dividerColor);
            } else {
                convertView.findViewById(R.id.vriSection).setVisibility(View.GONE);
                convertView.findViewById(R.id.vriSectionDivider).setVisibility(View.GONE);
            }

            TextView tv = convertView.findViewById(R.id.vriTime);
            tv.setText(voiceRecord.timeText);
            tv.setTextColor(controller.textColor);

            if(showDescription) {
                convertView.findViewById(R.id.vriDescription).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.vriDescription).setTag(voiceRecord);
                // Without a description the display name is shown on the title view and a loader
                // starts for it. Each bind of such a row starts another loader until a result has
                // been cached.
                if(voiceRecord.description == null) {
                    tv = convertView.findViewById(R.id.vriTitle);
                    tv.setVisibility(View.VISIBLE);
                    tv.setTextColor(controller.textColor);
                    tv.setText(voiceRecord.displayName);
                    convertView.findViewById(R.id.vriNumber).setVisibility(View.GONE);
                    new DescriptionLoader(convertView.findViewById(R.id.vriDescription), voiceRecord).execute(voiceRecord.displayName);
                } else {
                    int pos = voiceRecord.description.indexOf('\n');
                    if(pos > 0) {
                        tv = convertView.findViewById(R.id.vriTitle);
                        tv.setVisibility(View.VISIBLE);
                        tv.setTextColor(controller.textColor);
                        tv.setText(voiceRecord.description.substring(0, pos));
                        tv = convertView.findViewById(R.id.vriNumber);
                        tv.setVisibility(View.VISIBLE);
                        tv.setTextColor(controller.textColor);
                        tv.setText(voiceRecord.description.substring(pos + 1));
                    } else {
                        tv = convertView.findViewById(R.id.vriTitle);
                        tv.setVisibility(View.VISIBLE);
                        tv.setTextColor(controller.textColor);
                        tv.setText(voiceRecord.description);
                        convertView.findViewById(R.id.vriNumber).setVisibility(View.GONE);
                    }
                }
            } else {
                convertView.findViewById(R.id.vriDescription).setVisibility(View.GONE);
            }

            ImageView iv = convertView.findViewById(R.id.vriIcon);
            iv.setImageDrawable(voiceRecord.selected ? pauseIcon : playIcon);

            iv = convertView.findViewById(R.id.vriExport);
            iv.setImageDrawable(archiveIcon);
            iv.setBackgroundDrawable(controller.getItemBackground());
            iv.setTag(voiceRecord);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final VoiceRecord vr = (VoiceRecord)view.getTag();
                    // If this record is playing, playback is stopped first: the controller is
                    // detached, the player reset and released, the shared state cleared and the
                    // list refreshed.
                    if(vr.selected && mediaPlayer != null) {
                        stopPlayback();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        playingName = null;
                        vr.selected = false;
                        notifyDataSetChanged();
                    }
                    // With the storage access framework available, the app's own file chooser
                    // saves to a path chosen by the user. Otherwise an external file dialog
                    // returns a URI. In both cases the source is the record's file in the voice
                    // directory.
                    if(ApiCheck.isStorageAccessFrameworkAvailable()) {
                        FileChooserDialog folderChooserDialog =
                                new FileChooserDialog(getContext(), "FileSave", new FileChooserDialog.FileSelectListener() {
                            @Override
                            public void onFileSelected(final String path) {
                                try {
                                    File sourceFile = new File(ContactUtils.getVoiceDir() + "/" + vr.getFileKey());
                                    File destFile = new File(path);
                                    FileUtils.copyFile(sourceFile, destFile);
                                } catch (Exception ex) {
                                    showError(getContext(), ex.toString());
                                }
                            }
                        }, controller);
                        // Splits the file name at its first dot: "rec.m4a" becomes extension
                        // ".m4a" and default name "rec". Listed records always have a dot after
                        // the first character, so both substrings are valid.
                        folderChooserDialog.extension = vr.fileName.substring(vr.fileName.indexOf('.'));
                        folderChooserDialog.defaultName = vr.fileName.substring(0, vr.fileName.indexOf('.'));
                        folderChooserDialog.show(true);
                    } else {
                        com.lanlaren.android.filedialogs.FileDialogs.launch(getContext(), 1,
                                new String[]{vr.fileName.substring(vr.fileName.indexOf('.'))}, vr.fileName.substring(0, vr.fileName.indexOf('.')),
                                null, new PickerCallback(2) {
                                    @Override
                                    public void onUriPicked(Uri destUri) {
                                        try {
                                            File sourceFile = new File(ContactUtils.getVoiceDir() + "/" + vr.getFileKey());
                                            // Copy failures in the URI branch are ignored without
                                            // a toast, unlike the path branch above.
                                            FileUtils.copyFileToUri(getContext(), sourceFile, destUri);
                                        } catch (Exception ex) {
                                        }
                                    }
                        });
                    }
                }
            });

            iv = convertView.findViewById(R.id.vriShare);
            iv.setImageDrawable(shareIcon);
            iv.setBackgroundDrawable(controller.getItemBackground());
            iv.setTag(voiceRecord);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final VoiceRecord vr = (VoiceRecord)view.getTag();
                    if(vr.selected && mediaPlayer != null) {
                        stopPlayback();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        playingName = null;
                        vr.selected = false;
                        notifyDataSetChanged();
                    }
                    Uri uri = null;
                    final Context context = getContext();
                    // Purges day-old cache files, then copies the recording into the cache under
                    // its file name without the key prefix, so it can be offered through the
                    // FileProvider.
                    VcardShare.deleteOldCacheFiles(context);
                    File tempFile = VcardShare.getCacheFile(context, vr.fileName.substring(0, vr.fileName.indexOf('.')), vr.fileName.substring(vr.fileName.indexOf('.')));
                    try {
                        File sourceFile = new File(ContactUtils.getVoiceDir() + "/" + vr.getFileKey());
                        FileUtils.copyFile(sourceFile, tempFile);
                    } catch(Exception ex) { tempFile = null; }
                    if(tempFile != null) uri = FileProvider.getUriForFile(context, context.getString(R.string.contacts_file_provider_authority), tempFile);
                    if(uri != null) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The MIME type comes from the resolver for the cache URI, so it follows
                        // the file extension. The record's date text becomes the subject.
                        final String mimeType = context.getContentResolver().getType(uri);
                        intent.setType(mimeType);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, vr.dateText);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share_qrcode_via)));
                        } catch(ActivityNotFoundException e) {
                            showError(context, e.toString());
                        }
                    }
                }
            });
            iv = convertView.findViewById(R.id.vriDelete);
            iv.setImageDrawable(deleteIcon);
            iv.setBackgroundDrawable(controller.getItemBackground());
            iv.setTag(voiceRecord);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final VoiceRecord vr = (VoiceRecord)view.getTag();
                    if(vr.selected && mediaPlayer != null) {
                        stopPlayback();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        playingName = null;
                        vr.selected = false;
                        notifyDataSetChanged();
                    }
                    final Context context = getContext();
                    android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(context);
                    // The confirmation shows the description (which may be null), the date and a
                    // question. Making it non-cancelable means only the two buttons close it.
                    ad.setTitle(R.string.delete_title)
                            .setMessage(vr.description + "\n\n" + vr.dateText + "\n\n"
                                    + context.getResources().getString(R.string.are_you_sure))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    VoiceRecord voiceRecord = vr;
                                    String key = voiceRecord.contactKey;
                                    String fname = voiceRecord.fileName;
                                    // The file is removed from the key's list, and the key is
                                    // removed once its list is empty. The disk file is deleted
                                    // only when the key is present in the map.
                                    if(ContactUtils.voiceRecords.containsKey(key)) {
                                        List<String> fileNames = ContactUtils.voiceRecords.get(key);
                                        int index = -1;
                                        for(int i = 0; i < fileNames.size(); ++i) {
                                            if(fname.equals(fileNames.get(i))) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        if(index >= 0) fileNames.remove(index);
                                        if(fileNames.size() == 0) ContactUtils.voiceRecords.remove(key);
                                        try {
                                            new File(ContactUtils.getVoiceDir() + "/" + key + "-" + fname).delete();
                                        } catch(Exception e) {
                                            ErrorLogger.log(e, new StringBuilder("deleteVoiceRecordsFile "), 'e', false, "Utils");
                                        }
                                    }
                                    // The adapter item is removed and the sections rebuilt in
                                    // every case, so row positions and headers match the shortened
                                    // list.
                                    remove(vr);
                                    rebuildSections();
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = ad.create();
                    dialog.show();
                    if (fullScreen) {
                        controller.styleTransparentDialog(dialog);
                    } else {
                        controller.styleDialog(dialog, true);
                    }
                }
            });
            convertView.setTag(voiceRecord);
            return convertView;
        }
        @Override
        public int getPositionForSection(int section) {
            // Returns -1 for a section outside the list, so getView's header test never matches
            // it.
            if (section < 0 || section >= sections.size()) return -1;
            return sections.get(section).position;
        }

        @Override
        public int getSectionForPosition(int position)
        {
            int U = sections.size();
            int L = 0;
            while (L != U) {
                int M = (L + U) / 2;
                if (getPositionForSection(M) <= position) L = M + 1;
                else U = M;
            }
            return L - 1;
        }

        @Override
        public Object[] getSections()
        {
            // Returns the SectionHeader objects themselves in position order.
            return sections.toArray();
        }

        /**
         * Clears and rebuilds the headers. The first item opens a section at 0, and each later
         * item whose dayDate differs from the one before opens a new section at its index. Labels
         * show day, short month and weekday. Every item must have a non-null dayDate, which the
         * dialog guarantees by dropping undated records.
         */
        private void rebuildSections() {
            sections.clear();
            if(getCount() > 0) {
                Date currentDayDate = getItem(0).dayDate;
                sections.add(new SectionHeader(
                        DateFormat.format("dd MMM, E", currentDayDate).toString(), 0));
                for(int i = 0; i < getCount(); ++i) {
                    final VoiceRecord next = getItem(i);
                    if(!currentDayDate.equals(next.dayDate)) {
                        currentDayDate = next.dayDate;
                        sections.add(new SectionHeader(
                                DateFormat.format("dd MMM, E", currentDayDate).toString(), i));
                    }
                }
            }
        }
    }
}
