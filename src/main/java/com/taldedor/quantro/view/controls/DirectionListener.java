package com.taldedor.quantro.view.controls;

/**
 * Direction codes are 0-3. DragRepeater uses -1 for "no direction", so none may be negative.
 */
public interface DirectionListener {
	
	// unit motions
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int UP = 2;
	public static final int DOWN = 3;
	
	// for when it is first pressed.
	public void onPress();
	
	/**
	 * This is called once per whole step, so one long drag gives many calls.
	 */
	public void onRepeat(int direction);
	
	public void onRelease();
	
	// fling events
	public void onFling(int direction);

	// single-tap event -- determine up/down/left/right
	public void onTap(int xDirection, int yDirection);
}
