/*
 * Orders blocked numbers by their unformatted number string in natural String order; the task
 * passed to the constructor is ignored.
 */
package ru.lanlaren.acontactnext;

import app.model.BlockedNumber;

import java.util.Comparator;

public class Logger2 implements Comparator<BlockedNumber> {
    @Override
    public int compare(BlockedNumber o1, BlockedNumber o2) {   	
	return o1.number_unformatted.compareTo(o2.number_unformatted);
    }

    public Logger2(ActivityBlockedNumbers.LoadBlockedNumbersTask task) {
    }
}
