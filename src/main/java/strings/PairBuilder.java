package strings;

/** Starts a StringBuilder with two parts. */
public class PairBuilder {
    public static StringBuilder of(String a, String b) {
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        sb.append(b);
        return sb;
    }
}
