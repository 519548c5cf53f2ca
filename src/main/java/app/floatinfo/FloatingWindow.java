/*
 * Holds the shared state of one floating overlay: the views, layout params and WindowManager that
 * WindowLoader fills in, the lock flag the listeners read, and the page content PageCheckClient
 * stores. Closing it works like savePosition: dirty is cleared and a DownloadFinishRunnable for
 * this window goes to the executor ResourceLock gives for the context.
 */
package app.floatinfo;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cis.DownloadFinishRunnable;
import exec.ResourceLock;

public class FloatingWindow implements AutoCloseable {
    public ViewGroup view;
    public LinearLayout container;
    public WebView webView;
    public int windowType;
    public WindowManager.LayoutParams params;
    public WindowManager windowManager;
    public boolean locked;
    public boolean dirty = false;
    public String content = null;
    public Context context;

    public FloatingWindow(final Context context) {
        this.context = context;
    }

    @Override
    public void close() {
        savePosition();
    }

    public void savePosition() {
        dirty = false;
        ResourceLock.executorFor(context).execute(new DownloadFinishRunnable(this));
    }
}
