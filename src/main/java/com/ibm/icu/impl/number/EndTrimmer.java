package com.ibm.icu.impl.number;

/** The app's own string helper under a borrowed name (not ICU): cuts characters off both ends of a string. */
public final class EndTrimmer {

    private EndTrimmer() {
    }

    /** s without its last {@code fromEnd} and first {@code fromStart} characters, e.g. cut("1,2,", 1, 0) = "1,2". */
    public static String cut(String s, int fromEnd, int fromStart) {
        return s.substring(fromStart, s.length() - fromEnd);
    }
}
