package app.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * The icon shown beside a kind of contact data (phone, e-mail, organisation, event, ...).
 */
public final class MimeIcons {

    public static Drawable getIcon(Context context, String mimeType) {
        int res;
        if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            res = R.drawable.ic_phone_24dp;
        } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            res = R.drawable.ic_email_24dp;
        } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            res = R.drawable.ic_business_black_24dp;
        } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
            res = R.drawable.ic_event_24dp;
        } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
            res = R.drawable.ic_action_note_white_48dp;
        } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            res = R.drawable.ic_link_white_48dp;
        } else if (CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
            res = R.drawable.ic_group_white_48dp;
        } else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimeType)
                || CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {
            res = R.drawable.ic_message_24dp;
        } else {
            res = R.drawable.ic_person_black_24dp;
        }
        return context.getDrawable(res);
    }
}
