/*
 * Holds the action for each of four swipe directions, in a normal and a not-available variant,
 * across three slots, and reads and writes them as preferences under keyPrefix. The
 * differentActions flag says whether the slots may differ. When the flag is off but the loaded
 * values are not uniform, loading copies slot 2 over the other slots and saves the result straight
 * back. The main constructor also keeps an unchanged snapshot of itself in copy.
 */
package app.model;

import app.callfilter.web.KeyBuilder;
import app.settings.PrefReader;
import app.settings.StringAppender;

public class SwipeSettings {

    /**
     * Fills all four not-available arrays when the six-argument constructor is used.
     */
    public static final int[] DEFAULT_ACTIONS = new int[]{ 9, 9, 9 };

    /**
     * Snapshot taken at construction. The copy constructor leaves its own copy null and its
     * position 0, so a snapshot never holds a further snapshot.
     */
    public SwipeSettings copy;
    public String keyPrefix;
    public int position;
    /**
     * Each array has one entry per slot, indexed 0 to 2.
     */
    public int[] onSwipeLeft = new int[3];
    public int[] onSwipeRight = new int[3];
    public int[] onSwipeUp = new int[3];
    public int[] onSwipeDown = new int[3];
    public int[] onSwipeLeftNotAvailable = new int[3];
    public int[] onSwipeRightNotAvailable = new int[3];
    public int[] onSwipeUpNotAvailable = new int[3];
    public int[] onSwipeDownNotAvailable = new int[3];
    public boolean differentActions;

    public SwipeSettings(String keyPrefix, int position, int[] onSwipeLeft, int[] onSwipeRight, int[] onSwipeUp, int[] onSwipeDown) {
        this(keyPrefix, position, onSwipeLeft, onSwipeRight, onSwipeUp, onSwipeDown, DEFAULT_ACTIONS, DEFAULT_ACTIONS, DEFAULT_ACTIONS, DEFAULT_ACTIONS);
    }

    /**
     * Values are copied into this object's own arrays, so sharing DEFAULT_ACTIONS or the caller's
     * arrays lets no later edit leak between them. Every array passed in needs at least three
     * entries.
     */
    public SwipeSettings(String keyPrefix, int position, int[] onSwipeLeft, int[] onSwipeRight,
                         int[] onSwipeUp, int[] onSwipeDown, int[] onSwipeLeftNotAvailable, int[] onSwipeRightNotAvailable,
                         int[] onSwipeUpNotAvailable, int[] onSwipeDownNotAvailable) {
        this.keyPrefix = keyPrefix;
        this.position = position;
        for (int i = 0; i < 3; i++) {
            this.onSwipeLeft[i] = onSwipeLeft[i];
            this.onSwipeRight[i] = onSwipeRight[i];
            this.onSwipeUp[i] = onSwipeUp[i];
            this.onSwipeDown[i] = onSwipeDown[i];
            this.onSwipeLeftNotAvailable[i] = onSwipeLeftNotAvailable[i];
            this.onSwipeRightNotAvailable[i] = onSwipeRightNotAvailable[i];
            this.onSwipeUpNotAvailable[i] = onSwipeUpNotAvailable[i];
            this.onSwipeDownNotAvailable[i] = onSwipeDownNotAvailable[i];
        }
        // The flag starts on only when the given slots differ.
        differentActions = !isUniform();
        // The snapshot must be taken last so that it sees the copied values and the final flag.
        copy = new SwipeSettings(this);
    }
    public SwipeSettings(SwipeSettings src) {
        this.keyPrefix = src.keyPrefix;
        this.differentActions = src.differentActions;
        for (int i = 0; i < 3; i++) {
            this.onSwipeLeft[i] = src.onSwipeLeft[i];
            this.onSwipeRight[i] = src.onSwipeRight[i];
            this.onSwipeUp[i] = src.onSwipeUp[i];
            this.onSwipeDown[i] = src.onSwipeDown[i];
            this.onSwipeLeftNotAvailable[i] = src.onSwipeLeftNotAvailable[i];
            this.onSwipeRightNotAvailable[i] = src.onSwipeRightNotAvailable[i];
            this.onSwipeUpNotAvailable[i] = src.onSwipeUpNotAvailable[i];
            this.onSwipeDownNotAvailable[i] = src.onSwipeDownNotAvailable[i];
        }
    }

    /**
     * Each stored value is read with the current value as its fallback, so absent keys keep what
     * the constructor set. Each key combines keyPrefix, a direction name and the slot index.
     */
    public void loadPreferences(NullSafePreferences prefs) {
        for (int i = 0; i < 3; i++) {
            onSwipeLeft[i] = PrefReader.readInt(onSwipeLeft[i], prefs, StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipeleft_", i));
            onSwipeRight[i] = PrefReader.readInt(onSwipeRight[i], prefs, StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswiperight_", i));
            onSwipeUp[i] = PrefReader.readInt(onSwipeUp[i], prefs, StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipeup_", i));
            onSwipeDown[i] = PrefReader.readInt(onSwipeDown[i], prefs, StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipedown_", i));
            onSwipeLeftNotAvailable[i] = PrefReader.readInt(onSwipeLeftNotAvailable[i], prefs, StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipeleft_notavaible_", i));
            onSwipeRightNotAvailable[i] = PrefReader.readInt(onSwipeRightNotAvailable[i], prefs, StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswiperight_notavaible_", i));
            onSwipeUpNotAvailable[i] = PrefReader.readInt(onSwipeUpNotAvailable[i], prefs, StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipeup_notavaible_", i));
            onSwipeDownNotAvailable[i] = PrefReader.readInt(onSwipeDownNotAvailable[i], prefs, StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipedown_notavaible_", i));
        }
        // When the flag is not stored, it defaults to whether the loaded slots differ.
        differentActions = prefs.getBoolean(KeyBuilder.concat(new StringBuilder(), keyPrefix, "_different_actions"), !isUniform());
        // For example, with the flag stored as false and left actions loaded as 5, 5, 7, slot 2 is
        // copied so left becomes 7, 7, 7, and the result is written back at once.
        if (!differentActions && !isUniform()) {
            propagateFrom(2);
            savePreferences(prefs);
        }
    }

    /**
     * Writes the flag as a boolean and every action as a string, under the same keys that
     * loadPreferences reads through PrefReader.readInt.
     */
    public void savePreferences(NullSafePreferences prefs) {
        NullSafeEditor editor = prefs.edit();
        editor.putBoolean(KeyBuilder.concat(new StringBuilder(), keyPrefix, "_different_actions"), differentActions);
        for (int i = 0; i < 3; i++) {
            editor.putString(StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipeleft_", i), String.valueOf(onSwipeLeft[i]));
            editor.putString(StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswiperight_", i), String.valueOf(onSwipeRight[i]));
            editor.putString(StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipeup_", i), String.valueOf(onSwipeUp[i]));
            editor.putString(StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipedown_", i), String.valueOf(onSwipeDown[i]));
            editor.putString(StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipeleft_notavaible_", i), String.valueOf(onSwipeLeftNotAvailable[i]));
            editor.putString(StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswiperight_notavaible_", i), String.valueOf(onSwipeRightNotAvailable[i]));
            editor.putString(StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipeup_notavaible_", i), String.valueOf(onSwipeUpNotAvailable[i]));
            editor.putString(StringAppender.appendAndBuild(new StringBuilder(), keyPrefix, "_onswipedown_notavaible_", i), String.valueOf(onSwipeDownNotAvailable[i]));
        }
        editor.commit();
    }

    /**
     * Compares slots 1 and 2 of all eight arrays with slot 0 and returns true only if every one of
     * them matches.
     */
    public boolean isUniform() {
        int ol0 = onSwipeLeft[0];
        int or0 = onSwipeRight[0];
        int ou0 = onSwipeUp[0];
        int od0 = onSwipeDown[0];
        int nol0 = onSwipeLeftNotAvailable[0];
        int nor0 = onSwipeRightNotAvailable[0];
        int nou0 = onSwipeUpNotAvailable[0];
        int nod0 = onSwipeDownNotAvailable[0];
        for (int i = 1; i < 3; i++) {
            if (onSwipeLeft[i] != ol0) return false;
            if (onSwipeRight[i] != or0) return false;
            if (onSwipeUp[i] != ou0) return false;
            if (onSwipeDown[i] != od0) return false;
            if (onSwipeLeftNotAvailable[i] != nol0) return false;
            if (onSwipeRightNotAvailable[i] != nor0) return false;
            if (onSwipeUpNotAvailable[i] != nou0) return false;
            if (onSwipeDownNotAvailable[i] != nod0) return false;
        }
        return true;
    }

    /**
     * Copies slot src of all eight arrays into the other two slots. src must be 0, 1 or 2, or the
     * first read throws. This method neither changes differentActions nor saves anything.
     */
    public void propagateFrom(int src) {
        int src_onSwipeLeft = onSwipeLeft[src];
        int src_onSwipeRight = onSwipeRight[src];
        int src_onSwipeUp = onSwipeUp[src];
        int src_onSwipeDown = onSwipeDown[src];
        int src_onSwipeLeftNotAvailable = onSwipeLeftNotAvailable[src];
        int src_onSwipeRightNotAvailable = onSwipeRightNotAvailable[src];
        int src_onSwipeUpNotAvailable = onSwipeUpNotAvailable[src];
        int src_onSwipeDownNotAvailable = onSwipeDownNotAvailable[src];
        for (int i = 0; i < 3; i++) {
            if (i != src) {
                onSwipeLeft[i] = src_onSwipeLeft;
                onSwipeRight[i] = src_onSwipeRight;
                onSwipeUp[i] = src_onSwipeUp;
                onSwipeDown[i] = src_onSwipeDown;
                onSwipeLeftNotAvailable[i] = src_onSwipeLeftNotAvailable;
                onSwipeRightNotAvailable[i] = src_onSwipeRightNotAvailable;
                onSwipeUpNotAvailable[i] = src_onSwipeUpNotAvailable;
                onSwipeDownNotAvailable[i] = src_onSwipeDownNotAvailable;
            }
        }
    }
}
