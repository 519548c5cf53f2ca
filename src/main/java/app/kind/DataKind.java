/*
 * One kind of contact data the editor offers (phone, e-mail, event, ...): its mimetype, the
 * fields it edits, the column holding its type and the type a new entry gets. forMimeType gives
 * the kinds of a local contact.
 */
package app.kind;

import android.provider.ContactsContract.CommonDataKinds;
import android.text.InputType;

import java.util.ArrayList;
import java.util.List;

import account.AccountType;
import ru.lanlaren.acontactnextdonateedition.R;

public class DataKind {
    public final String mimeType;
    public List<AccountType.FieldDescriptor> fieldList = new ArrayList<>();
    public String typeColumn;
    public int defaultType;
    public String defaultLabel;

    public DataKind(String mimeType) {
        this.mimeType = mimeType;
    }

    private DataKind field(String column, int titleRes, int inputType) {
        AccountType.FieldDescriptor field = new AccountType.FieldDescriptor();
        field.column = column;
        field.titleRes = titleRes;
        field.inputType = inputType;
        fieldList.add(field);
        return this;
    }

    private DataKind type(int defaultType) {
        typeColumn = "data2";
        this.defaultType = defaultType;
        return this;
    }

    /** The kinds the editor offers for a local contact, by mimetype; null for a kind it has no fields for. */
    public static DataKind forMimeType(String mimeType) {
        final int text = InputType.TYPE_CLASS_TEXT;
        switch (mimeType) {
            case CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                return new DataKind(mimeType).field(CommonDataKinds.StructuredName.DISPLAY_NAME,
                        R.string.nameLabelsGroup, text | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            case CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
                return new DataKind(mimeType).field(CommonDataKinds.Nickname.NAME, R.string.nicknameLabelsGroup,
                        text | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            case CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                return new DataKind(mimeType).field(CommonDataKinds.Organization.COMPANY,
                        R.string.organizationLabelsGroup, text | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            case CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                return new DataKind(mimeType).field(CommonDataKinds.Phone.NUMBER, R.string.phoneLabelsGroup,
                        InputType.TYPE_CLASS_PHONE).type(CommonDataKinds.Phone.TYPE_MOBILE);
            case CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE:
                return new DataKind(mimeType).field(CommonDataKinds.SipAddress.SIP_ADDRESS,
                        R.string.label_sip_address, text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            case CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                return new DataKind(mimeType).field(CommonDataKinds.Email.ADDRESS, R.string.emailLabelsGroup,
                        text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS).type(CommonDataKinds.Email.TYPE_HOME);
            case CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                return new DataKind(mimeType).field(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                        R.string.postal_address, text | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                                | InputType.TYPE_TEXT_FLAG_MULTI_LINE).type(CommonDataKinds.StructuredPostal.TYPE_HOME);
            case CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                return new DataKind(mimeType).field(CommonDataKinds.Website.URL, R.string.websiteLabelsGroup,
                        text | InputType.TYPE_TEXT_VARIATION_URI).type(CommonDataKinds.Website.TYPE_OTHER);
            case CommonDataKinds.Event.CONTENT_ITEM_TYPE:
                return new DataKind(mimeType).field(CommonDataKinds.Event.START_DATE, R.string.eventLabelsGroup,
                        InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE)
                        .type(CommonDataKinds.Event.TYPE_BIRTHDAY);
            case CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                return new DataKind(mimeType).field(CommonDataKinds.Note.NOTE, R.string.label_notes,
                        text | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        return null;
    }
}
