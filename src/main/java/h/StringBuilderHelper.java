package h;

public final class StringBuilderHelper {

    private StringBuilderHelper() {
    }

    public static StringBuilder concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second);
    }
}
