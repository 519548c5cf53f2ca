/*
 * After each page load, reads the page's HTML through JavaScript, passes it through ResourceLookup
 * and stores the result as the window's content. If the content is empty, the pattern is empty, or
 * the pattern is not found in the content, the shared latch is counted down. A match leaves the
 * latch untouched.
 */
package app.floatinfo;

import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import lookup.ResourceLookup;

public class PageCheckClient extends WebViewClient {
    public final FloatingWindow window;
    public final String pattern;
    public final CountDownLatch latch;

    public PageCheckClient(final FloatingWindow window, final String pattern, final CountDownLatch latch) {
        super();
        this.window = window;
        this.pattern = pattern;
        this.latch = latch;
    }

    @Override
    public void onPageFinished(final WebView v, final String u) {
        window.webView.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback() {
            @Override
            public void onReceiveValue(final Object value) {
                final String s = (String) value;
                try {
                    // evaluateJavascript delivers the result as a JSON string literal, and the
                    // substring drops its surrounding quotes. A null or too-short value throws
                    // here and leaves content null, which then counts the latch down.
                    window.content = ResourceLookup.lookup(s.substring(1, s.length() - 1));
                } catch (final Exception e) {
                    window.content = null;
                }
                if (TextUtils.isEmpty(window.content) || TextUtils.isEmpty(pattern) || !Pattern.compile(pattern).matcher(window.content).find()) {
                    latch.countDown();
                }
            }
        });
    }
}
