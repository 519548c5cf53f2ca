package com.ibm.icu.impl;

/** The app's own string helper under a borrowed package name (not ICU). */
public final class TailAppender {
    /** Appends the text of s from index from onwards to prefix and returns the whole. */
    public static String appendFrom(String s, int from, StringBuilder prefix) {
        return prefix.append(s.substring(from)).toString();
    }
}
