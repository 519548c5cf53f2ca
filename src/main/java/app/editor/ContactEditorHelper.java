/*
 * Holds stateless static helpers for the contact editor. They map a data MIME type to an editor
 * layout and an icon, and read photo values from DataValues. They also build header label pairs
 * for accounts and profiles, convert ringtone URIs to stored strings and back, and start a
 * thumbnail load through PhotoManager. The two ringtone methods are inverses: a null URI is stored
 * as "", the default ringtone is stored as null, and any other URI is stored as its string.
 */
package app.editor;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Objects;

import account.AccountType;
import app.common.Registry;
import app.defaults.Defaults;
import model.AccountIconLoader;
import app.model.DataValues;
import app.photo.PhotoManager;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactEditorHelper {

    /**
     * The static block fills this map, and getLayoutForMime reads it; an entry of -1 is returned
     * to callers as is, while a type with no entry gets the text fields layout.
     */
    public static final HashMap<String, Integer> LAYOUT_BY_MIME = new HashMap<>();

    static {
        // Reading this field makes sure Defaults is initialized.
        Registry.Entry entry = Defaults.ENTRY;
        LAYOUT_BY_MIME.put("#phoneticName", R.layout.phonetic_name_editor_view);
        LAYOUT_BY_MIME.put("vnd.android.cursor.item/name", R.layout.structured_name_editor_view);
        LAYOUT_BY_MIME.put("vnd.android.cursor.item/group_membership", -1);
        LAYOUT_BY_MIME.put("vnd.android.cursor.item/photo", -1);
        LAYOUT_BY_MIME.put("vnd.android.cursor.item/contact_event", R.layout.event_field_editor_view);
    }

    /**
     * Returns data14 as a Long only when the entry has no data15 value; for example {data14=7}
     * gives 7, but {data14=7, data15=bytes} gives null, as does a null entry.
     */
    public static Long getLongData14(DataValues entry) {
        if (entry == null) {
            return null;
        }
        ContentValues contentValues = entry.values;
        if (contentValues != null && contentValues.get("data15") != null) {
            return null;
        }
        return entry.getAsLong("data14");
    }

    /**
     * Returns a pair of account line and type label. Labels cached by AccountIconLoader for this
     * account name and type are used first. Otherwise the type label is the account type's display
     * label, or the device-account string when that is empty. The first item is null when the
     * account name is empty, and the formatted "from account" text otherwise.
     */
    public static Pair<String, String> getAccountHeader(Context context, String str, AccountType accountType) {

        final AccountIconLoader.Entry entry = AccountIconLoader.getInstance(context).find(str, accountType.accountType);
        if (entry != null) {
            return new Pair<>(entry.accountLabel, entry.typeLabel);
        }
        CharSequence f = accountType.getDisplayLabel(context);
        if (TextUtils.isEmpty(f)) {
            f = context.getString(R.string.account_device);
        }
        if (TextUtils.isEmpty(str)) {
            return new Pair<>(null, f.toString());
        }
        String string = context.getString(R.string.from_account_format, new Object[]{str});
        if ("com.google".equals(accountType.accountType) && accountType.dataSet == null) {
            return new Pair<>(string, f.toString());
        }
        return new Pair<>(string, f.toString());
    }

    /**
     * Puts the second argument first and the first argument after it. For example ("b", "a") gives
     * "a\nb", ("b", null) gives "b", and ("", "a") gives "a\n" with a trailing newline.
     */
    public static String joinWithNewline(CharSequence charSequence, CharSequence charSequence2) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(charSequence2)) {
            sb.append(charSequence2);
            sb.append('\n');
        }
        if (!TextUtils.isEmpty(charSequence)) {
            sb.append(charSequence);
        }
        return sb.toString();
    }

    /**
     * Types missing from LAYOUT_BY_MIME fall back to the generic text fields layout.
     */
    public static int getLayoutForMime(String mimeType) {
        Integer num = LAYOUT_BY_MIME.get(mimeType);
        if (num == null) {
            return R.layout.text_fields_editor_view;
        }
        return num;
    }

    /**
     * An empty account name means the local profile, so the first item is null; otherwise the type
     * label is formatted with the account type's display label.
     */
    public static Pair<String, String> getProfileHeader(Context context, String str, AccountType accountType) {
        if (TextUtils.isEmpty(str)) {
            return new Pair<>(null, context.getString(R.string.local_profile_title));
        }
        return new Pair<>(str, context.getString(R.string.external_profile_title, accountType.getDisplayLabel(context)));
    }

    /**
     * A null MIME type throws NullPointerException at the start, and any type not in the switch
     * returns null instead of a drawable.
     */
    public static Drawable getMimeIcon(Context context, String mimeType) {
        Objects.requireNonNull(mimeType);
        int iconRes;
        switch (mimeType) {
            case "vnd.android.cursor.item/email_v2":
                iconRes = R.drawable.ic_email_24dp;
                break;
            case "vnd.android.cursor.item/contact_event":
                iconRes = R.drawable.ic_event_24dp;
                break;
            case "vnd.android.cursor.item/name":
                iconRes = R.drawable.ic_person_black_24dp;
                break;
            case "vnd.android.cursor.item/note":
                iconRes = R.drawable.ic_insert_comment_black_24dp;
                break;
            case "vnd.android.cursor.item/postal-address_v2":
                iconRes = R.drawable.ic_place_24dp;
                break;
            case "vnd.android.cursor.item/sip_address":
                iconRes = R.drawable.ic_dialer_sip_black_24dp;
                break;
            case "vnd.android.cursor.item/website":
                iconRes = R.drawable.ic_public_black_24dp;
                break;
            case "vnd.android.cursor.item/phone_v2":
                iconRes = R.drawable.ic_phone_24dp;
                break;
            case "vnd.android.cursor.item/organization":
                iconRes = R.drawable.ic_business_black_24dp;
                break;
            case "vnd.android.cursor.item/photo":
                iconRes = R.drawable.ic_camera_alt_black_24dp;
                break;
            case "vnd.android.cursor.item/im":
                iconRes = R.drawable.ic_message_24dp;
                break;
            case "vnd.android.cursor.item/relation":
                iconRes = R.drawable.ic_circles_extended_black_24dp;
                break;
            case "vnd.android.cursor.item/group_membership":
                iconRes = R.drawable.ic_people_black_24dp;
                break;
            case "vnd.android.cursor.item/nickname":
                iconRes = R.drawable.ic_account_circle_black_24dp;
                break;
            default:
                return null;
        }
        return context.getDrawable(iconRes);
    }

    /**
     * Decodes the raw data15 bytes; the result is null for a null entry, missing bytes, or bytes
     * that BitmapFactory cannot decode.
     */
    public static Bitmap getPhotoBitmap(DataValues entry) {
        if (entry == null) {
            return null;
        }
        byte[] bytes = entry.getAsByteArray("data15");
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A null URI becomes "" and the default ringtone URI becomes null, so parseRingtoneUri maps
     * each of them back to the same URI.
     */
    public static String ringtoneUriToString(Uri uri) {
        if (uri == null) {
            return "";
        }
        if (RingtoneManager.isDefault(uri)) {
            return null;
        }
        return RingtoneManager.isDefault(uri) ? null : uri.toString();
    }

    /**
     * A null string means the default ringtone, an empty string means no ringtone (null), and any
     * other string is parsed as a URI.
     */
    public static Uri parseRingtoneUri(String ringtoneUri) {
        Uri uri;
        if (ringtoneUri != null) {
            if (TextUtils.isEmpty(ringtoneUri)) {
                return null;
            }
            uri = Uri.parse(ringtoneUri);
        } else {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        return uri;
    }

    /**
     * The default-image provider does nothing, so no placeholder is set when there is no photo.
     * The requested size is the view's current width, which is 0 if the view has not been laid out
     * yet.
     */
    public static void loadThumbnail(PhotoManager photoManager, ImageView imageView, Uri uri) {

        PhotoManager.DefaultImageProvider provider = new PhotoManager.DefaultImageProvider() {
            @Override
            public final void applyDefaultImage(ImageView imageView2, int extent, boolean darkTheme, PhotoManager.DefaultImageRequest request) {

            }
        };
        photoManager.loadPhoto(imageView, uri, imageView.getWidth(), false, false, null, provider);
    }
}
