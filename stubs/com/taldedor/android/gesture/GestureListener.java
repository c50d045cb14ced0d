package com.taldedor.android.gesture;

import android.view.MotionEvent;

/**
 * Stand-in for an outside gesture library: what its detector (DrawableHelper) tells. Fling
 * and scroll give the gesture's first event and the current one; a fling's values are its
 * velocities, a scroll's the distance since the last one (capped by setMaxDistance).
 */
public interface GestureListener {
	public boolean onDown(MotionEvent event);

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

	public boolean onSingleTapUp(MotionEvent event);

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}
