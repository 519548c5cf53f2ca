/*
 * Static helpers that append pieces to a caller's StringBuilder and return the text built so far;
 * appendSetting also turns that text into styled text with Html.fromHtml. The builder is changed
 * in place, so the same instance carries its content from one call to the next.
 */
package app.settings;

import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import app.callfilter.web.CommonUtils;
import ru.lanlaren.acontactnext.Preferences;

public final class HtmlBuilder {
    /**
     * Writes the prefix, the display name CommonUtils gives for the uri (String.valueOf turns null
     * into "null"), the infix and the resource string, then parses the whole builder as HTML,
     * including any text already in it.
     */
    public static Spanned appendSetting(StringBuilder sb, String prefix, Preferences preferences, Uri uri, String infix, int resId) {
        sb.append(prefix);
        sb.append(String.valueOf(CommonUtils.getDisplayName(preferences, uri)));
        sb.append(infix);
        sb.append(preferences.getString(resId));

        return Html.fromHtml(sb.toString());
    }

    /** Appends an opening tag, a text and a closing tag; returns the whole text. */
    public static String append(StringBuilder sb, String open, String text, String close) {
        sb.append(open);
        sb.append(text);
        sb.append(close);
        return sb.toString();
    }

    /**
     * appendAll, appendBlock, wrap and appendHtml each pass their arguments unchanged to append.
     */
    public static String appendAll(StringBuilder sb, String open, String text, String close) {
        return append(sb, open, text, close);
    }

    public static String appendBlock(StringBuilder sb, String open, String text, String close) {
        return append(sb, open, text, close);
    }

    public static String wrap(StringBuilder sb, String open, String text, String close) {
        return append(sb, open, text, close);
    }

    public static String appendHtml(StringBuilder sb, String open, String text, String close) {
        return append(sb, open, text, close);
    }

    /** Appends the resource text, the closing tag and the title; returns the whole text. */
    public static String appendTitle(Preferences preferences, int resId, StringBuilder sb, String close, String title) {
        sb.append(preferences.getString(resId));
        sb.append(close);
        sb.append(title);
        return sb.toString();
    }
}
