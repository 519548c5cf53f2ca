/*
 * Holds a lowercased search text with its rank and index. Also reduces raw filter text to
 * lowercase words of two or more characters.
 */
package app.model;

import android.text.TextUtils;

public class ContactQuery
{
    public String text;
    public int rank;
    public int index;

    public ContactQuery(String text, int index, int rank)
    {
        // The text is lowercased once here, so callers compare it against lowercase input.
        this.text = text.toLowerCase();
        this.rank = rank;
        this.index = index;
    }

    public static String normalizeQuery(String filterText)
    {
        if (TextUtils.isEmpty(filterText))
            return "";
        // Splitting on single spaces leaves empty tokens between runs of spaces. Those are dropped
        // along with one-letter words. For example, "  Ab c  Def" becomes "ab def".
        String[] tokens = filterText.toLowerCase().trim().split(" ");
        StringBuffer buffer = new StringBuffer();
        for (String token : tokens)
        {
            if (token.length() > 1)
            {
                if (buffer.length() > 0)
                    buffer.append(' ');
                buffer.append(token);
            }
        }
        return buffer.toString();
    }
}
