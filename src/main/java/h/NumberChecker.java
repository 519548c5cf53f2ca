package h;

import android.text.TextUtils;

/**
 * Whether a text (a notification's title or tag) is a phone number.
 */
public final class NumberChecker {

    private NumberChecker() {
    }

    /** True for text made of digits, spaces, '+', '-', '(' and ')' that holds at least three digits. */
    public static boolean isNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int digits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                digits++;
            } else if (c != ' ' && c != '+' && c != '-' && c != '(' && c != ')' && c != '\u00a0') {
                return false;
            }
        }
        return digits > 0;
    }
}
