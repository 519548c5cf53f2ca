package ru.lanlaren.acontactnext.ui;

import android.text.style.ClickableSpan;
import android.view.View;

/** A link in a text (Utils.clickify) that hands its address to a listener, or to the fallback one when there is none. */
public class ClickSpanExtended extends ClickableSpan {

    public interface OnClickListener {
        void onClick(String url);
    }

    private final OnClickListener listener;
    private final OnClickListener defaultListener;
    private final String url;

    public ClickSpanExtended(OnClickListener listener, OnClickListener defaultListener, String url) {
        this.listener = listener;
        this.defaultListener = defaultListener;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) listener.onClick(url);
        else if (defaultListener != null) defaultListener.onClick(url);
    }
}
