/*
 * Keeps a map from each dialog button constant to the strip button made for it, so setting the
 * same constant again retitles and rewires that button instead of appending another. Colour and
 * enabled state reach the buttons through the same map.
 */
package com.taldedor.quantro.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * The button row of a dialog-styled screen: buttons named by DialogInterface's
 * BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL, in the order they are set.
 */
public class DialogButtonStrip extends QuantroButtonStrip {

	/**
	 * Keyed by the DialogInterface constants, which are negative ints; a SparseArray takes those
	 * as keys.
	 */
	private final SparseArray<QuantroContentWrappingButton> buttons = new SparseArray<QuantroContentWrappingButton>();

	public DialogButtonStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setButton(int which, String text, View.OnClickListener listener) {
		QuantroContentWrappingButton b = buttons.get(which);
		if (b == null) {
			addButton();
			// addButton appends, so the new button is the last child.
			b = getButton(getCount() - 1);
			buttons.put(which, b);
		}
		new ButtonContentHolder(b).setTitle(text);
		b.setOnClickListener(listener);
	}

	public void setColoredButton(int which, String text, int color, View.OnClickListener listener) {
		setButton(which, text, listener);
		// setButton has just made sure an entry exists for which.
		buttons.get(which).setColor(color);
	}

	public void setButtonEnabled(int which, boolean enabled, boolean refresh) {
		QuantroContentWrappingButton b = buttons.get(which);
		// A constant never passed to setButton is ignored.
		if (b != null)
			b.setEnabled(enabled, refresh);
	}
}
