package com.taldedor.quantro.view.menu;

/**
 * What a QuantroContentWrappingButton asks of the strip that holds it.
 */
public interface ButtonCallback {

	/**
	 * The button was touched; its press, click and long press follow as usual.
	 * Returns whether the strip has an action for the touch.
	 */
	public boolean onButtonTouched(QuantroContentWrappingButton button);

	/**
	 * Whether the button may show itself pressed.
	 */
	public boolean canSelectButton(QuantroContentWrappingButton button);
}
