package app.settings;

import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import app.callfilter.web.CommonUtils;
import ru.lanlaren.acontactnext.Preferences;

public final class HtmlBuilder {
    public static Spanned appendSetting(StringBuilder sb, String prefix, Preferences preferences, Uri uri, String infix, int resId) {
        sb.append(prefix);
        sb.append(String.valueOf(CommonUtils.getDisplayName(preferences, uri)));
        sb.append(infix);
        sb.append(preferences.getString(resId));

        return Html.fromHtml(sb.toString());
    }
}
