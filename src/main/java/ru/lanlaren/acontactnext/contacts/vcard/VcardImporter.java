package ru.lanlaren.acontactnext.contacts.vcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import account.Account2;
import model.AccountIconLoader;
import toast.ToastMaker;

/**
 * Imports the contacts of a vCard file (fileUri) into the chosen account, in the background.
 * Used for "import from .vcf" and for undeleting contacts from the vCards kept of deleted ones.
 */
public class VcardImporter {

    public static boolean importRequested;
    public static Uri fileUri;
    public static boolean deleteFileAfterImport;
    public static boolean recoverMode;

    /** A dialog listing the accounts (in AccountIconLoader's order) to import into. */
    public static AlertDialog createAccountDialog(Activity activity, int titleRes, DialogInterface.OnClickListener listener) {
        List<Account2> accounts = AccountIconLoader.getInstance(activity).getAccounts(true);
        CharSequence[] titles = new CharSequence[accounts.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = accounts.get(i).getTitle(activity);
        }
        return new AlertDialog.Builder(activity).setTitle(titleRes).setItems(titles, listener).create();
    }

    public static void startImport(final Activity activity, final Account2 account) {
        final Uri uri = fileUri;
        final boolean delete = deleteFileAfterImport;
        importRequested = false;
        recoverMode = false;
        if (uri == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    InputStream in = activity.getContentResolver().openInputStream(uri);
                    int count;
                    try {
                        count = importVcards(activity.getContentResolver(), in, account);
                    } finally {
                        in.close();
                    }
                    if (delete && "file".equals(uri.getScheme())) {
                        new File(uri.getPath()).delete();
                    }
                    message = activity.getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_completed) + " (" + count + ")";
                } catch (Exception e) {
                    message = activity.getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed) + "\n" + e.getMessage();
                }
                final String text = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastMaker.makeText(activity, text, Toast.LENGTH_LONG).toast.show();
                    }
                });
            }
        }).start();
    }

    /** Reads every vCard of the stream and inserts it as a new raw contact; returns how many. */
    public static int importVcards(ContentResolver resolver, InputStream in, Account2 account) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<>();
        String l;
        while ((l = reader.readLine()) != null) {
            if ((l.startsWith(" ") || l.startsWith("\t")) && !lines.isEmpty()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + l.substring(1));
            } else if (l.length() > 0) {
                lines.add(l);
            }
        }
        int count = 0;
        ArrayList<ContentProviderOperation> ops = null;
        String fullName = null;
        String[] nameParts = null;
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            // quoted-printable soft line breaks
            while (line.endsWith("=") && line.toUpperCase(Locale.US).contains("QUOTED-PRINTABLE") && n + 1 < lines.size()) {
                line = line.substring(0, line.length() - 1) + lines.get(++n);
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            String name = head[0].toUpperCase(Locale.US);
            int dot = name.indexOf('.');
            if (dot >= 0) {
                name = name.substring(dot + 1);
            }
            String params = line.substring(0, colon).toUpperCase(Locale.US);
            String raw = line.substring(colon + 1);
            if (params.contains("QUOTED-PRINTABLE")) {
                raw = decodeQuotedPrintable(raw);
            }
            if (name.equals("BEGIN") && raw.equalsIgnoreCase("VCARD")) {
                ops = new ArrayList<>();
                ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_NAME, account == null ? null : account.name)
                        .withValue(RawContacts.ACCOUNT_TYPE, account == null ? null : account.type)
                        .withValue(RawContacts.DATA_SET, account == null ? null : account.dataSet).build());
                fullName = null;
                nameParts = null;
                continue;
            }
            if (ops == null) {
                continue;
            }
            if (name.equals("END")) {
                if (fullName != null || nameParts != null) {
                    String[] v = nameParts != null ? nameParts : new String[0];
                    ops.add(data(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, fullName)
                            .withValue(StructuredName.FAMILY_NAME, at(v, 0)).withValue(StructuredName.GIVEN_NAME, at(v, 1))
                            .withValue(StructuredName.MIDDLE_NAME, at(v, 2)).withValue(StructuredName.PREFIX, at(v, 3))
                            .withValue(StructuredName.SUFFIX, at(v, 4)).build());
                }
                if (ops.size() > 1) {
                    resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                    count++;
                }
                ops = null;
                continue;
            }
            String[] v = splitValues(raw);
            switch (name) {
                case "N":
                    nameParts = v;
                    break;
                case "FN":
                    fullName = unescape(raw).length() > 0 ? unescape(raw) : null;
                    break;
                case "TEL":
                    ops.add(data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, unescape(raw))
                            .withValue(Phone.TYPE, params.contains("CELL") ? Phone.TYPE_MOBILE
                                    : params.contains("WORK") ? Phone.TYPE_WORK : params.contains("HOME") ? Phone.TYPE_HOME : Phone.TYPE_OTHER).build());
                    break;
                case "EMAIL":
                    ops.add(data(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, unescape(raw))
                            .withValue(Email.TYPE, params.contains("WORK") ? Email.TYPE_WORK
                                    : params.contains("HOME") ? Email.TYPE_HOME : Email.TYPE_OTHER).build());
                    break;
                case "ADR":
                    ops.add(data(StructuredPostal.CONTENT_ITEM_TYPE).withValue(StructuredPostal.POBOX, at(v, 0))
                            .withValue(StructuredPostal.STREET, at(v, 2)).withValue(StructuredPostal.CITY, at(v, 3))
                            .withValue(StructuredPostal.REGION, at(v, 4)).withValue(StructuredPostal.POSTCODE, at(v, 5))
                            .withValue(StructuredPostal.COUNTRY, at(v, 6)).build());
                    break;
                case "ORG":
                    ops.add(data(Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, at(v, 0)).build());
                    break;
                case "TITLE":
                    ops.add(data(Organization.CONTENT_ITEM_TYPE).withValue(Organization.TITLE, unescape(raw)).build());
                    break;
                case "NOTE":
                    ops.add(data(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, unescape(raw)).build());
                    break;
                case "URL":
                    ops.add(data(Website.CONTENT_ITEM_TYPE).withValue(Website.URL, unescape(raw)).build());
                    break;
                case "NICKNAME":
                    ops.add(data(Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, unescape(raw)).build());
                    break;
                case "BDAY":
                    ops.add(data(Event.CONTENT_ITEM_TYPE).withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
                            .withValue(Event.START_DATE, unescape(raw)).build());
                    break;
                case "PHOTO":
                    if (params.contains("BASE64") || params.contains("ENCODING=B")) {
                        ops.add(data(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, Base64.decode(raw, Base64.DEFAULT)).build());
                    }
                    break;
                case "X-ANDROID-CUSTOM":
                    if (v.length > 1) {
                        ContentProviderOperation.Builder b = data(v[0]);
                        for (int k = 1; k < v.length && k < 15; k++) {
                            b.withValue("data" + k, v[k]);
                        }
                        ops.add(b.build());
                    }
                    break;
                default:
                    break;
            }
        }
        return count;
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }

    private static String at(String[] values, int i) {
        return i < values.length && values[i].length() > 0 ? values[i] : null;
    }

    /** Splits a structured value at unescaped ';' and unescapes each part. */
    private static String[] splitValues(String raw) {
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length()) {
                cur.append(c).append(raw.charAt(++i));
            } else if (c == ';') {
                parts.add(unescape(cur.toString()));
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        parts.add(unescape(cur.toString()));
        return parts.toArray(new String[0]);
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' || n == 'N' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String decodeQuotedPrintable(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '=' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write((byte) c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
