package com.taldedor.quantro.view.game;

/**
 * A descriptor for the color of the glow.
 *
 */
public enum DrawSettings$GlowColor {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	WHITE, QPANE, TRIGGER_QO, QO
}
