/*
 * Attaches as-you-type phone number formatting to a text editor. The formatting watcher for the
 * current country is made in the background (it loads the numbering metadata) and added to the
 * editor afterwards; when formatExisting is set, the text already in the editor is formatted too.
 */
package phone;

import android.os.AsyncTask;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.widget.TextView;

import app.phone.NumberNormalizer;

public class PhoneFormattingTask extends AsyncTask<Void, Void, PhoneNumberFormattingTextWatcher> {

    private final NumberNormalizer normalizer;
    private final TextView editor;
    private final boolean formatExisting;

    public PhoneFormattingTask(NumberNormalizer normalizer, TextView editor, boolean formatExisting) {
        this.normalizer = normalizer;
        this.editor = editor;
        this.formatExisting = formatExisting;
    }

    @Override
    protected PhoneNumberFormattingTextWatcher doInBackground(Void... params) {
        String countryIso = normalizer.getCurrentCountryIso();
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
