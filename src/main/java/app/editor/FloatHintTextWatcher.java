/*
 * Toggles a FloatingHintLayout's floating hint from the editor's text. It reads the editor's whole
 * text rather than the change arguments.
 */
package app.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class FloatHintTextWatcher implements TextWatcher {
    public final FloatingHintLayout floatHint;

    public FloatHintTextWatcher(FloatingHintLayout layout) {
        this.floatHint = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        boolean res = false;
        // Acts only on a change of state: text appears while the hint is GONE, or the text empties
        // while the hint is VISIBLE. updateFloatHint does nothing while hints are disabled, but
        // hideFloatHint does not check that flag.
        if ((floatHint.editor.getText().toString().length() > 0)
                && (floatHint.floatHintView.getVisibility() == View.GONE)) {
            res = true;
            floatHint.updateFloatHint(res);
        } else if ((floatHint.editor.getText().toString().length() == 0)
                && (floatHint.floatHintView.getVisibility() == View.VISIBLE)) {
            res = false;
            floatHint.hideFloatHint();
            floatHint.updateFloatHint(res);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
