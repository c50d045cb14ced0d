/*
 * Routes multi-touch events to the pointer tracking it inherits, so each finger can press, slide
 * across and release controls on its own. The pointer index is decoded from the action bits and
 * turned into a pointer id, which indexes the per-pointer state. acceptsTouch decides whether this
 * handler claims an event, and dispatchTouch then applies it.
 */
package com.taldedor.quantro.view.controls;

import android.view.MotionEvent;

import java.util.Hashtable;

public class ButtonTouchHandler extends ViewTouchTracker {

    public ButtonTouchHandler(InvisibleControls parent, boolean alwaysConsume) {
    	super(parent, alwaysConsume);
    }
    
	@Override
	public boolean dispatchTouch(MotionEvent event, Hashtable activeKeys) {
		boolean ret = false;
		int action = event.getAction();
		
		// Masking drops the pointer-index bits, so the bare action can be matched whichever finger
		// caused it.
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			// For ACTION_DOWN the index bits are zero, so this is the first pointer.
			ret = pressPointer( event.getPointerId((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT),
					      event.getX(), event.getY(), activeKeys );
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			int actionIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			ret = pressPointer( event.getPointerId(actionIndex),
					      event.getX(actionIndex), event.getY(actionIndex), activeKeys );
			break;

		case MotionEvent.ACTION_CANCEL:
			// Releases every pressed control and clears all pointer slots.
			resetPointers();
			ret = alwaysConsume;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// go through each pointer present and determine which are on top of a key.
			ret = true;
			// Historical samples are replayed before the current positions, so a finger that
			// crossed a control between samples still presses and releases it. movePointer sits
			// before && so it runs for every pointer, and ret stays true only if each pointer was
			// down.
			for (int hist = 0; hist < event.getHistorySize(); hist++)
				for (int i = 0; i < event.getPointerCount(); i++)
					ret = movePointer(event.getPointerId(i), event.getHistoricalX(i, hist), event.getHistoricalY(i, hist), activeKeys) && ret;

			for (int i = 0; i < event.getPointerCount(); i++)
				ret = movePointer(event.getPointerId(i), event.getX(i), event.getY(i), activeKeys) && ret;
			
			break;
			
		case MotionEvent.ACTION_UP:
			// The last finger has lifted, so all slots are cleared, including pointers whose own
			// up was never seen.
			ret = releasePointer(event.getPointerId((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT), activeKeys);
			resetPointers();
			break;
	
		case MotionEvent.ACTION_POINTER_UP:
			// Other fingers keep their pressed controls.
			ret = releasePointer(event.getPointerId((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT), activeKeys);
			break;

		}
		
		return ret;
	}
	
	@Override
	public boolean acceptsTouch(MotionEvent event, Hashtable activeKeys) {
		boolean ret = false;
		int action = event.getAction();
		
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();
			// Accepted if the touch lands on an enabled, active control, or always when
			// alwaysConsume is set.
			ret = alwaysConsume || findViewAt(x, y, activeKeys) >= 0;
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			int pointerIdx = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			x = event.getX(pointerIdx);
			y = event.getY(pointerIdx);
			ret = alwaysConsume || findViewAt(x, y, activeKeys) >= 0;
			break;

		case MotionEvent.ACTION_CANCEL:
			ret = true;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// return whether any previously-acquired mappings are left?
			ret = anyPointerDown();
			break;
		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// accepted if the released pointer was being tracked
			ret = isPointerDown(event.getPointerId((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT));
			break;
		}
		
		return ret;
	}
}
