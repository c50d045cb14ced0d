package com.taldedor.quantro.view.menu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A strip of buttons acting on a key, reporting to a KeyButtonStripListener.
 */
public class KeyButtonStrip extends QuantroButtonStrip {

	public KeyButtonStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
