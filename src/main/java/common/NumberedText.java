package common;

/** Appends a number to a text (e.g. "SIM" + 2). */
public final class NumberedText {

    private NumberedText() {
    }

    public static String build(int number, StringBuilder prefix) {
        return prefix.append(number).toString();
    }
}
