package com.larswerkman.lobsterpicker;

/**
 * The OnColorListener is an interface used to contact external classes when
 * the color changes.
 */
public interface OnColorListener {

	/**
	 * This method is called when the color is changed.
	 */
	void onColorChanged(int color);

	/**
	 * This method is called when the color is selected by a user.
	 */
	void onColorSelected(int color);
}
