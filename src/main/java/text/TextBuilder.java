package text;

/**
 * Starts a StringBuilder seeded with a string; callers go on with append()/toString().
 */
public final class TextBuilder {

    public static StringBuilder of(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder create(String s) {
        return of(s);
    }

    public static StringBuilder start(String s) {
        return of(s);
    }

    public static StringBuilder createBuilder(String s) {
        return of(s);
    }

    public static StringBuilder startWith(String s) {
        return of(s);
    }

    public static StringBuilder newBuilder(String s) {
        return of(s);
    }

    public static StringBuilder begin(String s) {
        return of(s);
    }

    public static StringBuilder from(String s) {
        return of(s);
    }

    public static StringBuilder withPrefix(String s) {
        return of(s);
    }
}
