/*
 * Search-text watcher that acts on every text change, but only while
 * MainActivity.allowRecentRedial is set. It then resets the static inputCleared flag and asks the
 * activity to update if idle. The before and after callbacks do nothing.
 */
package app.settings;

import android.text.Editable;
import android.text.TextWatcher;

import ru.lanlaren.acontactnext.MainActivity;

public class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        if (MainActivity.allowRecentRedial) {
            MainActivity.inputCleared = false;
            this.activity.updateIfIdle(true);
        }
    }

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }
}
