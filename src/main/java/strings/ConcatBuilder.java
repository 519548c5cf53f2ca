package strings;

/** Joins strings into one. */
public final class ConcatBuilder {

    private ConcatBuilder() {
    }

    public static String join(String a, String b, String c, String d) {
        return a + b + c + d;
    }
}
