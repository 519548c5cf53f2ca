package tools;

public class SubstringHelper {
    /** The text after the first occurrence of the character ch, skipping offset - 1 more characters after it. */
    public static String substringAfter(String text, int ch, int offset) {
        return text.substring(text.indexOf(ch) + offset);
    }
}
