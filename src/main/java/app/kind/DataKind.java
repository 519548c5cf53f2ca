/*
 * One kind of contact data the editor offers (phone, e-mail, event, ...): its mimetype, the
 * fields it edits, the column holding its type and the type a new entry gets.
 */
package app.kind;

import java.util.ArrayList;
import java.util.List;

import account.AccountType;

public class DataKind {
    public final String mimeType;
    public List<AccountType.FieldDescriptor> fieldList = new ArrayList<>();
    public String typeColumn;
    public int defaultType;
    public String defaultLabel;

    public DataKind(String mimeType) {
        this.mimeType = mimeType;
    }
}
