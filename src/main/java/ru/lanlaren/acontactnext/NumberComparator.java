package ru.lanlaren.acontactnext;

import java.util.Comparator;

import app.model.BlockedNumber;

/** Orders the blocked-numbers list by number, as the list screen shows it. */
public class NumberComparator implements Comparator<BlockedNumber> {

    public NumberComparator(Object owner) {
    }

    @Override
    public int compare(BlockedNumber a, BlockedNumber b) {
        String x = a.number == null ? "" : a.number;
        String y = b.number == null ? "" : b.number;
        return x.compareTo(y);
    }
}
