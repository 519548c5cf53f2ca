package util;

/**
 * Joins strings: two give a StringBuilder to go on with, three give the finished String.
 */
public final class TextJoiner {

    public static StringBuilder join(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String join(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c).toString();
    }

    public static StringBuilder begin(String a, String b) {
        return join(a, b);
    }

    public static StringBuilder startWith(String a, String b) {
        return join(a, b);
    }

    public static StringBuilder builderOf(String a, String b) {
        return join(a, b);
    }

    public static String concat(String a, String b, String c) {
        return join(a, b, c);
    }
}
