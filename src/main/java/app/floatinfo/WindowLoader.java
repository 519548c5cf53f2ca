/*
 * Builds and shows the floating window, then starts loading the page in it. It picks a night or
 * day style, inflates the layout and adds it as an overlay at the position saved under the keys
 * DragTouchListener writes. It then wires the close, lock and drag listeners. The WebView gets
 * JavaScript and storage enabled, and a PageCheckClient that shares the latch with the close
 * button. The URL comes from the template, with %s replaced by the argument and %S by its
 * normalized form.
 */
package app.floatinfo;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.concurrent.CountDownLatch;

import ru.lanlaren.acontactnextdonateedition.R;

import app.files.ThemeUtils;
import app.files.PhoneNumbers;
import themes.ThemedContextWrapper;

public final class WindowLoader implements Runnable {
    public final FloatingWindow window;
    public final CountDownLatch latch;
    /**
     * Despite the name, this is handed to PageCheckClient as the regex to look for and is never
     * loaded.
     */
    public final String url;
    /**
     * Address template whose %s and %S take the argument; an empty template is loaded as is.
     */
    public final String urlTemplate;
    public final String argument;

    public WindowLoader(final FloatingWindow window, final CountDownLatch latch, final String url,
                        final String urlTemplate, final String argument) {
        this.window = window;
        this.latch = latch;
        this.url = url;
        this.urlTemplate = urlTemplate;
        this.argument = argument;
    }

    @Override
    public void run() {
        int theme;
        final FloatingWindow floatingWindow = window;
        final CountDownLatch latch = this.latch;
        final String pattern = this.url;
        final String u = this.urlTemplate;
        // A null argument becomes empty so the replacements never see null. Example: template
        // ...?q=%s with argument +123 loads ...?q=%2b123.
        final String v = this.argument != null ? this.argument : "";

        final int width = floatingWindow.context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        floatingWindow.windowManager = (WindowManager) floatingWindow.context.getSystemService(Context.WINDOW_SERVICE);
        // Night styling can only be chosen on Android 10 (Q) and later; earlier versions always
        // get the white style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            theme = ThemeUtils.isNightMode(floatingWindow.context) ? R.style.BlackFloatingWindow : R.style.WhiteFloatingWindow;
        } else {
            theme = R.style.WhiteFloatingWindow;
        }
        final LayoutInflater inflater = LayoutInflater.from(new ThemedContextWrapper(new ContextWrapper(floatingWindow.context.getApplicationContext()).getBaseContext(), theme));
        floatingWindow.view = (ViewGroup) inflater.inflate(R.layout.floating_info_window_layout, null);
        floatingWindow.container = (LinearLayout) floatingWindow.view.findViewById(R.id.incallWebviewLayout);
        floatingWindow.webView = (WebView) floatingWindow.view.findViewById(R.id.incallWebview);
        // Android 8 (O) and later need TYPE_APPLICATION_OVERLAY for overlays; older versions use
        // the system error type.
        floatingWindow.windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // FLAG_NOT_FOCUSABLE lets key input go to the window behind; FLAG_SHOW_WHEN_LOCKED keeps
        // the overlay over the lock screen.
        floatingWindow.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                floatingWindow.windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        // With CENTER gravity, x and y are offsets from the screen center, so a saved 0,0 centers
        // the window.
        floatingWindow.params.gravity = Gravity.CENTER;

        SharedPreferences prefs;
        if (null != floatingWindow.context) {
            try {
                prefs = PreferenceManager.getDefaultSharedPreferences(floatingWindow.context);
            } catch (Exception e) {
                prefs = null;
            }
        } else {
            prefs = null;
        }
        // Missing preferences or keys fall back to 0, i.e. centered.
        floatingWindow.params.x = (prefs != null)
                ? prefs.getInt("BrowserRequestWindowx", 0)
                : 0;
        floatingWindow.params.y = (prefs != null)
                ? prefs.getInt("BrowserRequestWindowy", 0)
                : 0;

        floatingWindow.windowManager.addView(floatingWindow.view, floatingWindow.params);
        floatingWindow.view.findViewById(R.id.closeButton)
                .setOnClickListener(new CloseClickListener(floatingWindow, latch));
        floatingWindow.view.findViewById(R.id.lockButton)
                .setOnClickListener(new LockClickListener(floatingWindow));
        // params is already assigned here, because DragTouchListener keeps the params reference it
        // sees when built.
        floatingWindow.view.setOnTouchListener(new DragTouchListener(floatingWindow));

        floatingWindow.container.setVisibility(View.VISIBLE);

        floatingWindow.webView.getSettings().setLoadsImagesAutomatically(true);
        floatingWindow.webView.getSettings().setGeolocationEnabled(true);
        floatingWindow.webView.getSettings().setJavaScriptEnabled(true);
        floatingWindow.webView.getSettings().setDatabaseEnabled(true);
        floatingWindow.webView.getSettings().setDomStorageEnabled(true);
        floatingWindow.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        floatingWindow.webView.setWebViewClient(new PageCheckClient(floatingWindow, pattern, latch));

        // A leading '+' of the argument is URL-encoded before it replaces %s
        floatingWindow.webView.loadUrl(TextUtils.isEmpty(u)
                ? u
                : u
                  .replaceAll("%s", TextUtils.isEmpty(v) || v.charAt(0) != '+' ? v : "%2b" + v.substring(1))
                  .replaceAll("%S", PhoneNumbers.normalize(v)));
    }
}
