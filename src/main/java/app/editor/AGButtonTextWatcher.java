/*
 * Keeps an AGButton's floating hint in step with its text. On every text change it reads the
 * button's current text and the hint view's visibility, then shows or hides the hint through the
 * button's own methods.
 */
package app.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ru.lanlaren.acontactnext.contacts.editor.AGButton;

public class AGButtonTextWatcher implements TextWatcher {
        public final AGButton button;

        public AGButtonTextWatcher(AGButton button) {
            this.button = button;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            boolean res = false;
            // Only changes of state act here. Text that is present while the hint is GONE marks
            // the hint as shown. Empty text while the hint is VISIBLE hides it and then marks it
            // not shown. Typing into text that is already non-empty changes nothing.
            if ((button.button.getText().toString().length() > 0)
                    && (button.hintView.getVisibility() == View.GONE)) {
                res = true;
                button.setFloatHintShown(res);
            } else if ((button.button.getText().toString().length() == 0)
                    && (button.hintView.getVisibility() == View.VISIBLE)) {
                res = false;
                button.hideFloatHint();
                button.setFloatHintShown(res);
            }

        }

    }
