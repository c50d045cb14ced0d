package com.taldedor.quantro.view.controls;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.taldedor.android.gesture.DrawableHelper;
import com.taldedor.android.gesture.GestureListener;

import java.lang.ref.WeakReference;

/**
 * 
 * 
 * A gesture on an attached View (or its children) indicating a displacement
 * from "zero position" for N unit steps.
 * 
 *
 */
public class DragRepeater implements GestureListener {

	// by default, we break movements into four different directions.
	private static final double[] DEFAULT_THRESHOLDS = new double[] {
			0.41421356237309503,		// tan(22.5 degrees)
			0.65,
			0.85,
	};
	
	/**
	 * The listener is held weakly, and every entry point looks it up first and does nothing once
	 * it has been collected.
	 */
	private WeakReference<DirectionListener> listenerRef;
	
	private DrawableHelper gestureDetector;
	
	// size of each unit control vector, in pixels, and the minimum
	// velocity for a fling / swipe.
	private int stepWidth = 0, stepHeight = 0;
	/**
	 * minVelocity is compared with the fling distance magnitude. maxSpeed feeds the detector's max
	 * distance through setMaxSpeed and setSize.
	 */
	private float minVelocity = 0, maxSpeed = 0;
	
	// if true, we are presently tracking a pointer.
	private boolean tracking;
	/**
	 * This is -1 whenever no pointer has been tracked since the last cancel.
	 */
	private int trackedPointerId;
	/**
	 * These are seeded with the pointer position when tracking starts.
	 */
	private float accumX, accumY;
	private int lastDirection;		// -1 if no repeats yet, 0-3 for direction
	private int repeatCount;		// number of times we've moved for the current direction, so far.
	private float lastX, lastY;
	
	// for each repeat count, the slope below which we will accept horizontal motion,
	// and above which vertical motion. It's fine to only include one.
	private double[] thresholds;
	
	// bounds of the drag target; taps are resolved against its center.
	private Rect bounds;
	
	// Acts as the GestureListener of its own gesture detector; feed touch
	// events to handleAction.
	public DragRepeater(Context context, DirectionListener listener) {
		// With the defaults, three threshold entries cover repeat counts 0, 1 and 2 or more.
		this(context, listener, DEFAULT_THRESHOLDS);
	}
	
	/**
	 * The thresholds array is copied, so later edits by the caller have no effect. It needs at
	 * least one entry, because thresholds[0] and thresholds[length-1] are always read.
	 */
	public DragRepeater(Context context, DirectionListener listener, double[] thresholds) {
		
		listenerRef = new WeakReference<DirectionListener>(listener);
		bounds = new Rect(0, 0, 0, 0);
		// Steps stay 1000 px until setSize is called.
		stepWidth = 1000;
		stepHeight = 1000;
		minVelocity = 0;
		tracking = false;
		trackedPointerId = -1;
		accumX = 0;
		accumY = 0;
		lastDirection = -1;
		repeatCount = 0;
		lastX = 0;
		lastY = 0;
		
		gestureDetector = DrawableHelper.create(context, this);
		
		this.thresholds = new double[thresholds.length];
		for (int i = 0; i < thresholds.length; i++)
			this.thresholds[i] = thresholds[i];
	}
	
	
	private void applyDrag(float x, float y) {
		
		float changeX = Math.abs(x - lastX);
		float changeY = Math.abs(y - lastY);
		// If the listener is gone, the movement is dropped and lastX/lastY are left unchanged.
		DirectionListener listener = listenerRef.get();
		if (listener == null)
			return;
		
		// The index is clamped to the last entry. With three thresholds, repeat 0 uses [0], repeat
		// 1 uses [1], and repeat 5 uses [2].
		int threshIdx = Math.min(thresholds.length-1, repeatCount);
		
		// accept horz or vert drag to increment its cumulative exceeding
		if (changeX <= changeY && changeX / changeY < thresholds[threshIdx])
			accumX += x - lastX;
		else if (changeY < changeX && changeY / changeX < thresholds[threshIdx])
			accumY += y - lastY;
		
		// Now execute however many movements are suggested by the amount
		// we've moved
		while (x + stepWidth <= accumX) {
			// Each pass moves accumX one step toward x, so a gap of 2.5 steps gives two repeats
			// and keeps half a step. Step sizes must be positive or these loops never end. A
			// repeat in a new direction restarts repeatCount at 1.
			listener.onRepeat(DirectionListener.LEFT);
			accumX -= stepWidth;
			if (lastDirection == DirectionListener.LEFT)
				repeatCount ++;
			else {
				lastDirection = DirectionListener.LEFT;
				repeatCount = 1;
			}
		}
		
		while (x - stepWidth >= accumX) {
			listener.onRepeat(DirectionListener.RIGHT);
			accumX += stepWidth;
			if (lastDirection == DirectionListener.RIGHT)
				repeatCount ++;
			else {
				lastDirection = DirectionListener.RIGHT;
				repeatCount = 1;
			}
		}

		while (y + stepHeight <= accumY) {
			listener.onRepeat(DirectionListener.UP);
			accumY -= stepHeight;
			if (lastDirection == DirectionListener.UP)
				repeatCount ++;
			else {
				lastDirection = DirectionListener.UP;
				repeatCount = 1;
			}
		}
		
		while (y - stepHeight >= accumY) {
			listener.onRepeat(DirectionListener.DOWN);
			accumY += stepHeight;
			if (lastDirection == DirectionListener.DOWN)
				repeatCount ++;
			else {
				lastDirection = DirectionListener.DOWN;
				repeatCount = 1;
			}
		}
		
		// now ready for next movement
		lastX = x;
		// lastX/lastY are updated only after all steps, so the next call measures change from this
		// sample.
		lastY = y;
	}
	
	private void dragTo(MotionEvent event, int pointerIndex) {

		if (event == null) return;					// weird
		
		float x = event.getX(pointerIndex);
		float y = event.getY(pointerIndex);
		applyDrag(x, y);
	}
	
	/**
	 * The limit is the smallest positive of maxSpeed, stepWidth and stepHeight. For example,
	 * maxSpeed 50 with 40x60 steps gives 40.
	 */
	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
		
		// the limit is the smallest of maxSpeed, stepWidth and stepHeight
		float limit = maxSpeed;
		
		if (stepWidth > 0 && stepWidth < limit)
			limit = stepWidth;
		
		if (stepHeight > 0 && stepHeight < limit)
			limit = stepHeight;
		
		gestureDetector.setMaxDistance(limit);
	}

	/**
	 * Unlike setMaxSpeed, a zero step size is not skipped here. For example, 40x60 steps with
	 * maxSpeed 30 gives 30, and with maxSpeed 0 gives 40.
	 */
	public void setSize(int xPixels, int yPixels) {
		stepWidth = xPixels;
		stepHeight = yPixels;
		
		// now re-apply maxSpeed
		float limit = Math.min(stepWidth, stepHeight);
		if (maxSpeed > 0 && maxSpeed < limit)
			limit = maxSpeed;
		
		gestureDetector.setMaxDistance(limit);
	}
	
	// We need to know where the View is for use with some operations (touch screen
	// press, for example).
	public void setBounds(Rect bounds) {
		// The values are copied into our own Rect, so the caller may reuse its instance.
		this.bounds.set(bounds);
	}
	
	/* GESTURE LISTENER FOR SWIPE / DRAG / TOUCH MOVEMENT */
	
	@Override
	public boolean onDown(MotionEvent event) { return true; }


	/**
	 * A fling fires only for the tracked pointer while tracking, within thresholds[0] of an axis,
	 * at least minVelocity long, and matching the direction of repeats so far (or when there are
	 * none). With distX 0, the ratio is Infinity, so only flingY can hold. With both 0, the ratio
	 * is NaN and nothing fires.
	 */
	@Override
	public synchronized boolean onFling(MotionEvent e1, MotionEvent e2, float distX, float distY) {
		
		if (e1 == null || e2 == null) 
			return true;
		
		// Get the last pointer's ID; is it the tracked one?
		int e1PointerIdx = (e1.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pointerId = e1.getPointerId(e1PointerIdx);
		
		DirectionListener listener = listenerRef.get();
		if (listener == null)
			return false;
		
		if (pointerId == trackedPointerId && tracking) {
			// ready to apply a location update?
			float mag = (float) Math.sqrt((double) distX * distX + (double) distY * distY);
			boolean flingX = (Math.abs(distY) / Math.abs(distX) <= thresholds[0]);
			boolean flingY = (Math.abs(distX) / Math.abs(distY) <= thresholds[0]);
			boolean fast = (minVelocity <= mag);
			
			if (fast && flingX && distX < 0 && (lastDirection < 0 || lastDirection == DirectionListener.LEFT)) {
				// fling flag
				listener.onFling(DirectionListener.LEFT);
			}
			else if (fast && flingX && distX > 0 && (lastDirection < 0 || lastDirection == DirectionListener.RIGHT)) {
				// fling flag
				listener.onFling(DirectionListener.RIGHT);
			}
			else if (fast && flingY && (distY < 0) && (lastDirection < 0 || lastDirection == DirectionListener.UP)) {
				// fling flag
				listener.onFling(DirectionListener.UP);
			}
			else if (fast && flingY && (distY > 0) && (lastDirection < 0 || lastDirection == DirectionListener.DOWN)) {
				// fling flag
				listener.onFling(DirectionListener.DOWN);
			}
			
		}
		
		return true;
	}

	public void setMinVelocity(float pixels) {
		minVelocity = pixels;
	}
	
	/**
	 * A tap is reported as a quadrant relative to the bounds center. Before setBounds the center
	 * is (0,0), so a tap at nonnegative coordinates reports RIGHT, DOWN.
	 */
	@Override
	public synchronized boolean onSingleTapUp(MotionEvent event) {
		
		if (event == null)
			return true;						// weird.
		
		DirectionListener listener = listenerRef.get();
		if (listener == null)
			return false;
		
		int pointerIdx = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		float x = event.getX(pointerIdx);
		float y = event.getY(pointerIdx);

		// determine which side
		int xVal = (x < bounds.centerX()) ? DirectionListener.LEFT : DirectionListener.RIGHT;
		int yVal = (y < bounds.centerY()) ? DirectionListener.UP   : DirectionListener.DOWN;
		
		listener.onTap(xVal, yVal);
		return true;
	}

	/**
	 * If tracking has not started, it starts here, but lastDirection and repeatCount are not
	 * reset, unlike on ACTION_DOWN.
	 */
	@Override
	public synchronized boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
		if (e1 == null || e2 == null) 
			return true;
		
		DirectionListener listener = listenerRef.get();
		if (listener == null)
			return false;
		
		// keep track of: pointer ID, last position (x, y), accumulated
		// distance we still haven't moved.
		
		// Get the last pointer's ID; is it the tracked one?
		int e1PointerIdx = (e1.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pointerId = e1.getPointerId(e1PointerIdx);

		// NOTE: e2 is what the CURRENT pointer id is; get its index, since what
		// we are tracking follows e1.
		int e2PointerIdx = -1;
		
		// Pointer indexes can differ between events, so the id is matched. Ids are unique within
		// an event, so at most one index matches.
		for (int i = 0; i < e2.getPointerCount(); i++) {
			int id = e2.getPointerId(i);
			if (id == pointerId)
				e2PointerIdx = i;
		}
		
		if (e2PointerIdx < 0)
			return true;
		
		if (!tracking) {
			accumX = e2.getX(e2PointerIdx);
			accumY = e2.getY(e2PointerIdx);
			lastX = accumX;
			lastY = accumY;
			tracking = true;
			trackedPointerId = pointerId;
			listener.onPress();
		}
		else if (pointerId == trackedPointerId && tracking) {
			dragTo(e2, e2PointerIdx);
		}
		return true;
	}

	
	/* TOUCH EVENT INPUT */
	
	public synchronized void handleAction(MotionEvent event) {
		
		int action = event.getAction();
		int actionPrimary = action & MotionEvent.ACTION_MASK;
		int actionPointerId = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pointerId = event.getPointerId(actionPointerId);
		
		DirectionListener listener = listenerRef.get();
		if (listener == null)
			return;
		
		switch (actionPrimary) {
		
		case MotionEvent.ACTION_DOWN:
		// Only the first pointer down is tracked. Later pointers still reach the detector but are
		// not tracked.
		case MotionEvent.ACTION_POINTER_DOWN:
			// start tracking this pointer, unless one is tracked already
			if (!tracking) {
				accumX = event.getX(actionPointerId);
				accumY = event.getY(actionPointerId);
				lastX = accumX;
				lastY = accumY;
				tracking = true;
				trackedPointerId = pointerId;
				lastDirection = -1;
				repeatCount = 0;
				listener.onPress();
			}
			
			// The detector is fed after tracking state is set, so callbacks from this event see
			// it.
			gestureDetector.onTouchEvent(event);
			break;
			
		case MotionEvent.ACTION_CANCEL:
			// Cancellation for unknown reason (probably release)
			if (tracking && listener != null)
				listener.onRelease();	// "same as release"
			
			// Cancel always clears tracking, even when no release is reported.
			tracking = false;
			trackedPointerId = -1;
			
			gestureDetector.onTouchEvent(event);
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// did this pointer release our view? Might just be an update.
			gestureDetector.onTouchEvent(event);
			
			// Only the tracked pointer's release ends tracking. trackedPointerId keeps its value
			// until a cancel or a new down.
			if (tracking && trackedPointerId == pointerId) {
				tracking = false;
				listener.onRelease();
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			// ready to apply a location update?
			gestureDetector.onTouchEvent(event);
			break;
		}
	}
}
