package com.larswerkman.lobsterpicker;

/**
 * ColorAdapter supplies a picker with its color data: the rows, the shades of each row
 * and the color value of every shade.
 */
public interface ColorAdapter {

	
	/**
	 * Returns the amount of rows this color adapter holds.
	 */
	int size();
	
	/**
	 * Returns the amount of shades this color adapter holds.
	 */
	int shades(int row);
	
	/**
	 * Return the color value for a given row and shade.
	 */
	int color(int row, int shad);
	
}
