/*
 * Fills a field editor's autocomplete list with the distinct values the contacts of one account
 * already hold in a data column (for example every company name), read in the background.
 */
package widget;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.TreeSet;

public class AutoCompleteLoaderTask extends AsyncTask<Void, Void, ArrayList<String>> {

    private final Context context;
    private final AutoCompleteTextView view;
    private final String mimeType;
    private final String column;
    private final String accountName;
    private final String accountType;

    public AutoCompleteLoaderTask(Context context, AutoCompleteTextView view, String mimeType,
            String column, String accountName, String accountType) {
        this.context = context.getApplicationContext();
        this.view = view;
        this.mimeType = mimeType;
        this.column = column;
        this.accountName = accountName;
        this.accountType = accountType;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        TreeSet<String> found = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        String selection = ContactsContract.Data.MIMETYPE + "=?";
        ArrayList<String> args = new ArrayList<>();
        args.add(mimeType);
        if (accountName != null && accountType != null) {
            selection += " AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND "
                    + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
            args.add(accountName);
            args.add(accountType);
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] { column }, selection, args.toArray(new String[args.size()]),
                    null);
            while (c != null && c.moveToNext()) {
                String value = c.getString(0);
                if (value != null && value.trim().length() > 0) {
                    found.add(value.trim());
                }
            }
        } catch (RuntimeException e) {
            // No contacts permission or provider: the editor simply offers no suggestions.
        } finally {
            if (c != null) c.close();
        }
        return new ArrayList<>(found);
    }

    @Override
    protected void onPostExecute(ArrayList<String> values) {
        view.setAdapter(new ArrayAdapter<String>(view.getContext(),
                android.R.layout.simple_dropdown_item_1line, values));
        view.setThreshold(1);
    }
}
