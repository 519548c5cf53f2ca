package query;

/** Starts an SQL selection from its pieces; callers go on appending to it. */
public final class QueryBuilder {

    private QueryBuilder() {
    }

    public static StringBuilder start(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }
}
