package unnamed;

/** Joins short strings into one. */
public final class TextConcat {

    private TextConcat() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String join(String a, String b) {
        return a + b;
    }
}
