/*
 * A clickable text span that hands its stored text to a callback when tapped. If the callback is
 * null, a tap does nothing.
 */
package ru.lanlaren.acontactnext.ui;

import android.text.style.ClickableSpan;
import android.view.View;

public class CallbackClickSpan extends ClickableSpan {
    public interface StringCallback {
        void accept(String value);
    }

    public StringCallback callback;
    public StringCallback extraCallback;
    public String text;

    public CallbackClickSpan(StringCallback callback, StringCallback extraCallback, String text) {
        super();
        this.callback = callback;
        this.extraCallback = extraCallback;
        this.text = text;
    }

    @Override
    public void onClick(View widget) {
        if (callback != null) {
            callback.accept(text);
        }
    }
}
