package com.taldedor.quantro.view.menu;

/**
 * What a CustomButtonStrip tells its host: a click on a named button, and a
 * long press on the receive button.
 */
public interface ButtonStripListener {

	/**
	 * The button of this name was clicked.  Returns whether the action was handled.
	 */
	public boolean handleStripAction(CustomButtonStrip strip, String action);

	/**
	 * The button of this name was held: the receive button opens its options.
	 * Returns whether the action was handled.
	 */
	public boolean handleReceiveAction(String action);

	public boolean isReceiveAction(String action);
}
