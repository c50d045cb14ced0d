package com.taldedor.quantro.view.controls;

import android.view.MotionEvent;

import java.util.Hashtable;

public interface TouchHandler {

	// Interface for associating TouchEvents with Views and their children.
	// In general these are all mushed into one View, which passes the
	// events on to whatever children delegate their handling.
	public boolean dispatchTouch(MotionEvent event, Hashtable activeKeys);
	/**
	 * activeKeys maps a control's key to a Boolean. A missing key or true counts as on.
	 */
	public boolean acceptsTouch(MotionEvent event, Hashtable activeKeys);
	
}
