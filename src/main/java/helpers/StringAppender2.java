package helpers;

/** Appends two parts to a builder and returns the text. */
public class StringAppender2 {
    public static String join(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }
}
