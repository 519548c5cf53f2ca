package androidx.activity.result;

/** The app's own text helper under a lost name (not AndroidX): starts a builder with three parts. */
public class ThreePartText {
    public static StringBuilder start(String a, String b, String c) {
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb;
    }
}
