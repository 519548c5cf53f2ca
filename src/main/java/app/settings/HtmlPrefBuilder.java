/*
 * Looks up a string resource through prefs and appends it to the caller's builder. It then parses
 * all of the builder's text as HTML and wraps the result in a ToastMaker for selectActivity with
 * the given length. Any text already in brb becomes part of the message.
 */
package app.settings;

import android.text.Html;
import android.text.Spanned;

import toast.ToastMaker;
import ru.lanlaren.acontactnext.Preferences;

public final class HtmlPrefBuilder {

	public static ToastMaker buildHtmlPref(final Preferences prefs, final int resStr, final StringBuilder brb, final Preferences selectActivity, final int toastLen) {
		String stres = prefs.getString(resStr);
		brb.append(stres);
		String stmes = brb.toString();
		Spanned msg = Html.fromHtml(stmes);
		ToastMaker toast = ToastMaker.create(selectActivity, msg, toastLen);
		return toast;
	}

}
