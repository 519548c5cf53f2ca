package common;

import android.text.TextUtils;

/** Small text checks. */
public final class TextHelper {

    private TextHelper() {
    }

    public static boolean hasText(String s) {
        return !TextUtils.isEmpty(s) && s.trim().length() > 0;
    }
}
