/*
 * Orders ThemeStat entries for a SwitchThemeActivity.ThemeLoadTask by the outer activity's
 * navigatorMode, which is read on every comparison. Results are differences of int keys.
 * Comparisons decided by the primary key return early, while tied ones leave the labelled block
 * and finish in a shared lhs-minus-rhs step.
 */
package ru.lanlaren.acontactnext;

import java.util.Comparator;

import app.model.ThemeStat;

public class ThemeSortComparator implements Comparator {
    public final SwitchThemeActivity.ThemeLoadTask task;

    @Override
    public int compare(final Object o, final Object o2) {
        final ThemeStat themeStat = (ThemeStat) o;
        final ThemeStat themeStat2 = (ThemeStat) o2;
        final int k = task.outer.navigatorMode;
        final int same = 0;
        int lhs = 0;
        int rhs = 0;
        // other holds the subtrahend for the early return; lhs and rhs hold the tie-break pair for
        // the shared step.
        int other = 0;
        // modes 0/1 order by firstKey ascending/descending, 2/other by secondKey; ties fall back to the other key
        tieBreak:
        {
            // Mode 0 example: firstKeys 2 and 5 give 2 - 5 = -3, so the first stat sorts earlier.
            // Equal firstKeys with secondKeys 4 and 1 reach the shared step and give 3.
            if (k != 0) {
                if (k != 1) {
                    if (k == 2) {
                        if (themeStat.secondKey == themeStat2.secondKey) {
                            lhs = themeStat.firstKey;
                            rhs = themeStat2.firstKey;
                            break tieBreak;
                        }
                        lhs = themeStat.secondKey;
                        rhs = themeStat2.secondKey;
                        break tieBreak;
                    }
                    // Any mode other than 0, 1 or 2 sorts descending by secondKey, breaking ties
                    // by descending firstKey.
                    if (themeStat.secondKey == themeStat2.secondKey) {
                        lhs = themeStat2.firstKey;
                        rhs = themeStat.firstKey;
                        break tieBreak;
                    }
                    other = themeStat.secondKey;
                    lhs = themeStat2.secondKey;
                } else {
                    // In mode 1 the tie difference goes straight into lhs with rhs left at 0, so
                    // the shared step returns it unchanged. For secondKeys 3 and 7 it gives 7 - 3
                    // = 4, which places the stat with 7 first.
                    if (themeStat.firstKey == themeStat2.firstKey) {
                        lhs = themeStat2.secondKey - themeStat.secondKey;
                        break tieBreak;
                    }
                    other = themeStat.firstKey;
                    lhs = themeStat2.firstKey;
                }
            } else {
                if (themeStat.firstKey == themeStat2.firstKey) {
                    lhs = themeStat.secondKey;
                    rhs = themeStat2.secondKey;
                    break tieBreak;
                }
                other = themeStat2.firstKey;
                lhs = themeStat.firstKey;
            }
            return lhs - other;
        }
        // A tied pair returns 0 when lhs equals rhs, otherwise lhs - rhs.
        other = same;
        if (lhs != rhs) {
            other = lhs - rhs;
        }
        return other;
    }

    public ThemeSortComparator(final SwitchThemeActivity.ThemeLoadTask themeListTask) {
        task = themeListTask;
    }
}
