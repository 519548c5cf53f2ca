package androidx.appcompat.widget;

/** The app's own index helper under a borrowed name (not AndroidX): the split point of a binary search. */
public final class a_2 {

    private a_2() {
    }

    /** base + (high - low) * 2 / quarters; with quarters = 4 the middle of [low, high). */
    public static int a(int high, int low, int quarters, int base) {
        return base + (high - low) * 2 / quarters;
    }
}
