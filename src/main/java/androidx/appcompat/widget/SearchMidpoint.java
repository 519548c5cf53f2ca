package androidx.appcompat.widget;

/** The app's own index helper under a borrowed name (not AndroidX): the split point of a binary search. */
public final class SearchMidpoint {

    private SearchMidpoint() {
    }

    /** base + (high - low) * 2 / quarters; with quarters = 4 the middle of [low, high). */
    public static int split(int high, int low, int quarters, int base) {
        return base + (high - low) * 2 / quarters;
    }
}
