package com.taldedor.quantro.view.menu;

/**
 * What a KeyButtonStrip tells its host.  Key actions: 0 and 2 request a key,
 * 1 and 4 request it again, 3 pastes a key code.
 */
public interface KeyButtonStripListener {

	public boolean ignoreKeyPress(KeyButtonStrip strip, int button);

	/**
	 * Returns whether the action was handled.
	 */
	public boolean handleKeyAction(KeyButtonStrip strip, int action);

	public boolean ignoreKeyHold(KeyButtonStrip strip, int button);
}
