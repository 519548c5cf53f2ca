package app.callfilter.web;

/**
 * Builds keys and texts by appending parts to a builder and returning the text.
 */
public final class KeyBuilder {

    public static String build(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String buildKey(StringBuilder sb, String a, String b) {
        return build(sb, a, b);
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return build(sb, a, b);
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        return build(sb, a, b);
    }

    public static String join(StringBuilder sb, String a, String b) {
        return build(sb, a, b);
    }
}
