/*
 * Attaches as-you-type phone number formatting to a text editor. The formatting watcher for the
 * current country (the phone's region, as PhoneNumbers finds it) is made in the background (it loads the numbering metadata) and added to the
 * editor afterwards; when formatExisting is set, the text already in the editor is formatted too.
 */
package phone;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.widget.TextView;

import app.files.PhoneNumbers;

public class PhoneFormattingTask extends AsyncTask<Void, Void, PhoneNumberFormattingTextWatcher> {

    private final Context context;
    private final TextView editor;
    private final boolean formatExisting;

    public PhoneFormattingTask(Context context, TextView editor, boolean formatExisting) {
        this.context = context;
        this.editor = editor;
        this.formatExisting = formatExisting;
    }

    @Override
    protected PhoneNumberFormattingTextWatcher doInBackground(Void... params) {
        String countryIso = PhoneNumbers.getCountryIso(context, context.getResources().getConfiguration().locale);
        return TextUtils.isEmpty(countryIso) ? new PhoneNumberFormattingTextWatcher()
                : new PhoneNumberFormattingTextWatcher(countryIso);
    }

    @Override
    protected void onPostExecute(PhoneNumberFormattingTextWatcher watcher) {
        if (watcher == null || isCancelled()) return;
        editor.addTextChangedListener(watcher);
        if (formatExisting) {
            // Setting the same text again runs it through the watcher.
            editor.setText(editor.getText());
        }
    }
}
