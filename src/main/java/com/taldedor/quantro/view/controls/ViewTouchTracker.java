package com.taldedor.quantro.view.controls;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

// Tracks pointers over the TouchControls within an InvisibleControls and
// maintains their pressed state.
//
// NOTE: views are not designated as var type View, but TouchControl,
// so don't try to use this for anything but Controls.
public class ViewTouchTracker implements TouchHandler {
	
	// The parent (whose descendant TouchControls we register) and the ones we
	// currently have registered, as weak references.
	private WeakReference parentRef;
	/**
	 * There is room for at most 10 registered controls; registering more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private WeakReference[] viewRefs;
	private int viewCount;
	
	// if true, we will consume a touch even if it is not touching
	// any child.
	protected boolean alwaysConsume;
	
	// the index of the view most recently pressed, or -1.
	protected int activeView;
	/**
	 * This is the number of pointers counted on each control, indexed like viewRefs.
	 */
	private int[] viewPressCounts;
	
	// State of each pointer; true if it's down, position as of last known event,
	// and which view it's touching.
	//
	// pointerPos will be indexed as [pointerId][0-1]
	private boolean[] pointerDown;
	/**
	 * Only pointer ids 0-4 are kept. Every pointer method returns false for larger ids.
	 */
	private float[][] pointerPos;
	private int[] pointerView;
	
	// temporary rect used for hit testing -- only initialize once!
	private Rect hitRect = new Rect();
		
	/**
	 * The parent must be a non-null ViewGroup, and its TouchControls must already be attached. If
	 * the hierarchy changes later, registerViews must be called again.
	 */
	public ViewTouchTracker(InvisibleControls parent, boolean alwaysConsume) {
		parentRef = new WeakReference(parent);
		viewRefs = new WeakReference[10];
		viewPressCounts = new int[10];
		pointerPos = new float[5][2];
		pointerDown = new boolean[5];
		pointerView = new int[5];
		this.alwaysConsume = alwaysConsume;
		
		activeView = -1;
		
		registerViews();
		resetPointers();
	}
	
	// Returns the index of the enabled, active view at the given location,
	// or -1 if there is none.
	protected int findViewAt(float x, float y, Hashtable activeKeys) {
		// Coordinates are rounded to the nearest pixel. Rect.contains includes left and top but
		// excludes right and bottom.
		int xRound = Math.round(x);
		int yRound = Math.round(y);
		
		for (int i = 0; i < viewCount; i++) {
			TouchControl v = (TouchControl) viewRefs[i].get();
			if (v == null)
				continue;										// weird!
			
			getViewBounds((View) v, hitRect);
			Boolean onB = (Boolean) activeKeys.get(v.key());	// convert to boolean on/off
			// A key absent from activeKeys counts as on.
			boolean on = (onB == null || onB == true) ? true : false;
			boolean enabled = v.isEnabled();
			
			// When controls overlap, the first one in registration order wins.
			if (hitRect.contains(xRound, yRound) && on && enabled)
				return i;
		}
		
		return -1;
	}
	
	// Recursively collects the TouchControls that descend from the given
	// ViewGroup into viewRefs, starting at index replaceFrom; returns the
	// number collected.
	protected int collectViews(ViewGroup vgroup, int replaceFrom) {
		int repCount = replaceFrom;
		View v;
		
		for (int i = 0; i < vgroup.getChildCount(); i++) {
			v = vgroup.getChildAt(i);
			
			if (v instanceof TouchControl) {
				viewRefs[repCount] = new WeakReference( ((TouchControl) v) );
				repCount++;
			}
			else if (v instanceof ViewGroup)
				// Recurse.
				repCount += collectViews((ViewGroup) v, repCount);
		}
		
		return (repCount - replaceFrom);	
	}
	
	// Call this if your view hierarchy changes.
	protected void registerViews() {
		viewCount = collectViews( (ViewGroup) parentRef.get(), 0 ); 
	}
	
	protected boolean isPointerDown(int pointerId) {
		if (pointerId >= pointerDown.length)
			return false;
		return pointerDown[pointerId];
	}
	
	// Presses the control under the given pointer position, if any.
	protected boolean pressPointer(int pointerId, float x, float y, Hashtable activeKeys) {
		if (pointerId >= pointerDown.length)
			return false;
		
		// Did the touch land in one of the keys?
		int index = findViewAt(x, y, activeKeys);
		
		if (index >= 0) {
			viewPressCounts[index]++;
			pointerView[pointerId] = index;
							
			// inform the view directly.
			TouchControl view = (TouchControl) viewRefs[index].get();
			if (view != null)
				view.setPressed( true, activeView != index );
			activeView = index;
		}
		else if (alwaysConsume)
			index = 0;
		
		if (index >= 0) {
			pointerDown[pointerId] = true;
			pointerPos[pointerId][0] = x;
			pointerPos[pointerId][1] = y;
		}
		
		return pointerDown[pointerId];
	}

	protected boolean releasePointer(int pointerId, Hashtable activeKeys) {
		if (pointerId >= pointerDown.length)
			return false;
		// This returns true for any tracked pointer, including one held off every control.
		if (pointerDown[pointerId]) {
			pointerDown[pointerId] = false;
			// Release according to whether it was pressed or not. If this causes
			// view depth to return to 0, finally execute "release" code.
			if (pointerView[pointerId] > -1) {
				int index = pointerView[pointerId];
							
				pointerView[pointerId] = -1;		// no longer pressing anything.
							
				viewPressCounts[index] --;
							
				if (viewPressCounts[index] <= 0) {
					// finally release.
					TouchControl view = (TouchControl) viewRefs[index].get();
					if (view != null)
						view.setPressed(false);
				}
			}

			return true;
		}
		else
			return false;
	}

	@Override
	public boolean dispatchTouch(MotionEvent event, Hashtable activeKeys) {
		boolean ret = false;
		
		// The whole action is compared, so events carrying pointer index bits never match. Only
		// pointer 0 is handled.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			ret = pressPointer(0, event.getX(), event.getY(), activeKeys);
			break;
			
		case MotionEvent.ACTION_CANCEL:
			// Release all currently touching keys.
			resetPointers();
			ret = alwaysConsume;
			break;
			
		case MotionEvent.ACTION_MOVE:
			for (int hist = 0; hist < event.getHistorySize(); hist++)
				movePointer(0, event.getHistoricalX(hist), event.getHistoricalY(hist), activeKeys);
			ret = movePointer(0, event.getX(), event.getY(), activeKeys);
			
			break;
			
		case MotionEvent.ACTION_UP:
			ret = releasePointer(0, activeKeys);
			// An up clears every pointer and press, not just pointer 0.
			resetPointers();
			break;
			
		}
		
		return ret;
	}
	
	
	/**
	 * Bounds are built in the parent's coordinates by adding each ancestor's left and top offsets
	 * below the parent. On false, ret may hold a partial result.
	 */
	protected boolean getViewBounds(View v, Rect ret) {
		// Sum up the positions of this View and its parents in the hierarchy
		// until the parent is reached.
		
		InvisibleControls parent = (InvisibleControls) parentRef.get();
				
		if (parent == null)
			return false;
		
		ret.set( v.getLeft(), v.getTop(), v.getRight(), v.getBottom() );
		
		ViewParent vp = v.getParent();
		// The walk stops at the parent, so the parent's own offset is not added.
		while (vp != null && vp != parent) {
			// inspect this ViewParent
			if (!(vp instanceof ViewGroup))
				return false;									// weird.
			ret.offset( ((ViewGroup) vp).getLeft(), ((ViewGroup) vp).getTop() );
			vp = vp.getParent();
		}
		
		// We succeeded if and only if we arrived at the requested parent.
		return (vp == parent);
	}
	
	protected void resetPointers() {
		// release any pressed views -- DIRECTLY, as you won't otherwise be called.
		for (int i = 0; i < viewCount; i++) {
			((TouchControl) viewRefs[i].get()).setPressed(false);
			viewPressCounts[i] = 0;
		}
		
		for (int i = 0; i < pointerDown.length; i++) {
			pointerDown[i] = false;
			pointerView[i] = -1;
		}
	}
	
	// Moves this pointer to the given location, releasing the view it left and
	// pressing the view it entered.  Returns whether the pointer was down.
	protected boolean movePointer(int pointerId, float x, float y, Hashtable activeKeys) {
		
		if (pointerId >= pointerDown.length)
			return false;
		
		// touched a different view?
		boolean ret = false;
		if (pointerDown[pointerId]) {
			// where did the pointer previously touch?
			int prevView = pointerView[pointerId];
			// Only changes of control touch the press counts. Staying on the same control changes
			// nothing.
			int nextView = findViewAt(x, y, activeKeys);
			
			// Release according to whether it was pressed or not.
			if (prevView > -1 && nextView != prevView) {
				viewPressCounts[prevView] --;
				if (viewPressCounts[prevView] <= 0) {
					
					// Call setPressed.
					// finally release.
					viewPressCounts[prevView] = 0;
					TouchControl view = (TouchControl) viewRefs[prevView].get();
					if (view != null)
						view.setPressed(false);
				}
			}
			
			if (nextView > -1 && nextView != prevView) {
				viewPressCounts[nextView] ++;
				if (viewPressCounts[nextView] <= 1) {
					TouchControl view = (TouchControl) viewRefs[nextView].get();
					// Call setPressed.
					if (view != null)
						view.setPressed(true, activeView != nextView);
					activeView = nextView;
				}
			}
			
			// store the new position and the view now touched (-1 for none).
			pointerPos[pointerId][0] = x;
			pointerPos[pointerId][1] = y;
			
			pointerView[pointerId] = nextView;

			// off every view and not always consuming: the pointer is dropped.
			if (nextView == -1 && !alwaysConsume)
				pointerDown[pointerId] = false;
			
			ret = true;
		}

		return ret;
	}
	
	@Override
	public boolean acceptsTouch(MotionEvent event, Hashtable activeKeys) {
		boolean ret = false;
		
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			// For the case of a touch drag, reject touches that don't start
			// on any key.
			float x = event.getX();
			float y = event.getY();
			ret = alwaysConsume || findViewAt(x, y, activeKeys) >= 0;
			break;
		
		case MotionEvent.ACTION_CANCEL:
			// always accept: we should be part of the chain that was accepted earlier.
			ret = true;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// return accepted if SOME have not yet been rejected
			ret = pointerDown[0];
			break;
			
		case MotionEvent.ACTION_UP:
			// return accepted if this was a touch held over some viewRef
			ret = pointerDown[0];
			break;

		}
		
		return ret;
	}
	
	/**
	 * This returns true if any of the five pointer slots is still down.
	 */
	protected boolean anyPointerDown() {
		// Return whether any pointer-view associations survived the event:
		boolean ret = false;
		for (int i = 0; i < pointerDown.length; i++)
			ret = pointerDown[i] || ret;
		return ret;
	}
}
