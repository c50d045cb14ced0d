package com.taldedor.android.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Stand-in for an outside gesture library's detector: hands touch events on to
 * android.view.GestureDetector and its callbacks to a GestureListener, with each scroll's
 * distance capped at the maximum distance set.
 */
public class DrawableHelper {

	private final GestureDetector detector;
	private float maxDistance = Float.MAX_VALUE;

	private DrawableHelper(Context context, final GestureListener listener) {
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return listener.onDown(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				return listener.onFling(e1, e2, vx, vy);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return listener.onSingleTapUp(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				return listener.onScroll(e1, e2, cap(dx), cap(dy));
			}
		});
	}

	private float cap(float d) {
		return Math.max(-maxDistance, Math.min(maxDistance, d));
	}

	public static DrawableHelper create(Context context, GestureListener listener) {
		return new DrawableHelper(context, listener);
	}

	public void setMaxDistance(float distance) {
		maxDistance = distance > 0 ? distance : Float.MAX_VALUE;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
