package com.larswerkman.lobsterpicker;

public interface ColorDecorator {
	/**
	 * Called when LobsterPicker for which this decorator is registered changes its related color.
	 * @param chainEndDecorator is a chain, which starts with LobsterPicker and ends with this decorator
	 *      (last item in the chain).
	 * @param newColor the new color that has been changed.
	 */
	void onColorChanged(LobsterPicker.Chain chainEndDecorator, int newColor);
}
