package com.ibm.icu.impl;

import java.util.ArrayList;
import java.util.List;

/** Folders searched for the ICU data files of the voice recogniser: a holds them, b adds one. */
public class ICUBinary {
    public static final List<String> a = new ArrayList<>();

    public static void b(String folder) {
        if (!a.contains(folder)) {
            a.add(folder);
        }
    }
}
