package com.taldedor.quantro.view.controls;

/**
 * A control that a ViewTouchTracker presses and releases as pointers move over it. Implemented
 * by Views, within an InvisibleControls.
 */
public interface TouchControl {

	/**
	 * The control's key in the tracker's table of active keys.
	 */
	public Object key();

	public boolean isEnabled();

	/**
	 * Released (false), or pressed again by a pointer while the control was the last pressed.
	 */
	public void setPressed(boolean pressed);

	/**
	 * Pressed; 'newPress' when another control was the last pressed.
	 */
	public void setPressed(boolean pressed, boolean newPress);
}
