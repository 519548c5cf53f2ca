/*
 * Highlights the first word-start occurrence of a query in text by wrapping a copy in a
 * SpannableString with a style span. highlightMatch trims the query and hands it to indexOf, which
 * walks the text word by word. The int constructor stores one StyleSpan that is reused for every
 * match; the string constructor stores a String in span, so a fresh StyleSpan of spanStyle is made
 * per match.
 */
package text;

import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

public class SearchHighlighter {
    public Object span;
    public int spanStyle;
    public String tag = SearchHighlighter.class.getSimpleName();

    public SearchHighlighter(String str, String str2, int i) {
        this.tag = str;
        this.span = str2;
        this.spanStyle = i;
    }

    public SearchHighlighter(int i) {
        this.spanStyle = i;
        this.span = new StyleSpan(i);
    }

    /**
     * Leading non-alphanumeric characters of str are dropped first: with "-AB" and text "x abc",
     * the word "x" fails, "abc" matches at 2, and the span covers 2 to 4. A query left empty, or
     * one with no match, returns the text as given.
     */
    public CharSequence highlightMatch(CharSequence charSequence, String str) {
        if (str == null) {
            return charSequence;
        }
        int i = 0;
        while (i < str.length() && !Character.isLetterOrDigit(str.charAt(i))) {
            i++;
        }
        String substring = str.substring(i);
        int indexOf = indexOf(charSequence, substring);
        if (indexOf != -1) {
            SpannableString spannableString = new SpannableString(charSequence);
            spannableString.setSpan(this.span instanceof CharacterStyle ? (CharacterStyle) this.span : new StyleSpan(this.spanStyle), indexOf, substring.length() + indexOf, 0);
            return spannableString;
        }
        return charSequence;
    }

    // Finds str at the start of a word, comparing the upper-cased text with str.
    private int indexOf(CharSequence charSequence, String str) {
        if (str == null || charSequence == null) {
            return -1;
        }
        int length = charSequence.length();
        int length2 = str.length();
        if (length2 == 0 || length < length2) {
            return -1;
        }
        int i2 = 0;
        while (i2 < length) {
            // Each pass skips separators to a word start, tries the match there, then skips the
            // rest of that word, so a query matches any word prefix but never the middle of a
            // word.
            while (i2 < length && !Character.isLetterOrDigit(charSequence.charAt(i2))) {
                i2++;
            }
            if (i2 + length2 > length) {
                return -1;
            }
            int i3 = 0;
            while (i3 < length2 && Character.toUpperCase(charSequence.charAt(i2 + i3)) == str.charAt(i3)) {
                i3++;
            }
            if (i3 == length2) {
                return i2;
            }
            while (i2 < length && Character.isLetterOrDigit(charSequence.charAt(i2))) {
                i2++;
            }
        }
        return -1;
    }
}
