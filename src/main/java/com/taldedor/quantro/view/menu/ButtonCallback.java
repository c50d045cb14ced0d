package com.taldedor.quantro.view.menu;

/**
 * What a QuantroContentWrappingButton asks of the strip that holds it.
 */
public interface ButtonCallback {

	/**
	 * The button was touched.  Returns whether the touch was handled.
	 */
	public boolean onButtonTouched(QuantroContentWrappingButton button);

	/**
	 * Whether the button may show itself pressed.
	 */
	public boolean canSelectButton(QuantroContentWrappingButton button);
}
