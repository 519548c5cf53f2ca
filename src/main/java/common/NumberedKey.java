package common;

/** Builds a numbered settings key: prefix, number, suffix (e.g. "dualsim_sim" + 1 + "_title"). */
public final class NumberedKey {

    private NumberedKey() {
    }

    public static String build(int number, StringBuilder prefix, String suffix) {
        return prefix.append(number).append(suffix).toString();
    }
}
