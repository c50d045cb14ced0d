/*
 * Drives InvisibleControls, ButtonTouchHandler and DragRepeater with hand-built MotionEvents under
 * Robolectric. Each test lays out a fresh 200 by 50 strip whose listener logs "+key" on press and
 * "-key" on release into heard, then checks pressed states, the log, drawn pixels or pointer
 * tracking.
 */
package com.taldedor.quantro.view.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class ViewTouchTrackerTest {

	final ArrayList<String> heard = new ArrayList<String>();

	InvisibleControls controls() {
		InvisibleControls c = new InvisibleControls(RuntimeEnvironment.getApplication(), "left", "L", "right", "R");
		// Exact specs force a 200 by 50 size, so in the tests below x = 50 falls on the child at
		// index 1 and x = 150 on the one at index 2.
		c.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		c.layout(0, 0, 200, 50);
		c.listener = new InvisibleControls.Listener() {
			public void onControlPressed(String key) { heard.add("+" + key); }
			public void onControlReleased(String key) { heard.add("-" + key); }
		};
		return c;
	}

	/** An event of 'action' on pointer 'index', with the pointers (ids from 'firstId' on) at these x. */
	static MotionEvent event(int action, int index, float... xs) {
		return eventFrom(0, action, index, xs);
	}

	static MotionEvent eventFrom(int firstId, int action, int index, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 25;
		}
		// The pointer index is packed above ACTION_POINTER_INDEX_SHIFT, so ACTION_POINTER_DOWN on
		// index 1 becomes 5 | 1 << 8 = 0x105.
		return MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xs.length, props, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aControlStaysPressedUntilItsLastPointerLifts() {
		InvisibleControls c = controls();
		View left = c.getChildAt(1);
		// Both pointers land on left and each press is heard, so the log starts with +left twice;
		// only the last lift releases it.
		c.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 50));
		c.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN, 1, 50, 60));
		c.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP, 0, 50, 60));
		assertTrue(left.isPressed());
		// The remaining pointer keeps id 1 at index 0, so eventFrom(1, ...) makes it the same
		// pointer.
		c.onTouchEvent(eventFrom(1, MotionEvent.ACTION_UP, 0, 60));
		assertFalse(left.isPressed());
		assertEquals("[+left, +left, -left]", heard.toString());
	}

	@Test
	public void slidingOffAControlReleasesItAndSlidingOnCountsThePointer() {
		InvisibleControls c = controls();
		View left = c.getChildAt(1), right = c.getChildAt(2);
		c.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 50));
		c.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 150));	// slides onto right
		assertFalse(left.isPressed());
		c.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN, 1, 150, 150));
		// Right stays pressed after pointer 1 lifts because pointer 0, which slid onto it, still
		// counts.
		c.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP, 1, 150, 150));
		assertTrue(right.isPressed());
	}

	/**
	 * Native graphics mode makes draw really fill the bitmap, so its pixels can be read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aControlIsAFramedFillOverTheSelectionColourWhilePressed() {
		InvisibleControls c = controls();
		Bitmap shown = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
		c.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 50));
		c.draw(new Canvas(shown));
		int pressed = shown.getPixel(10, 10);
		assertEquals(0xFF, Color.alpha(pressed));
		assertTrue(Color.blue(pressed) > Color.red(pressed));
		c.onTouchEvent(event(MotionEvent.ACTION_UP, 0, 50));
		// Erasing to transparent keeps the pressed drawing from showing through. Once released,
		// the inside is translucent white 0x40FFFFFF, while x = 1, on the frame, stays at least
		// 0xC0 opaque.
		shown.eraseColor(0);
		c.draw(new Canvas(shown));
		assertEquals(0x40FFFFFF, shown.getPixel(10, 10));
		assertTrue(Color.alpha(shown.getPixel(1, 10)) >= 0xC0);
	}

	@Test
	public void aPointerOffEveryControlIsNotDownOnceLifted() {
		ButtonTouchHandler h = new ButtonTouchHandler(controls(), true);
		Hashtable keys = new Hashtable();
		h.dispatchTouch(event(MotionEvent.ACTION_DOWN, 0, 50), keys);
		// x = 300 lies past the 200-wide strip, on no control.
		h.dispatchTouch(event(MotionEvent.ACTION_POINTER_DOWN, 1, 50, 300), keys);
		h.dispatchTouch(event(MotionEvent.ACTION_POINTER_UP, 1, 50, 300), keys);
		h.dispatchTouch(event(MotionEvent.ACTION_POINTER_UP, 0, 50, 300), keys);
		assertFalse(h.anyPointerDown());
	}

	@Test
	public void aDragWhoseFirstPointerHasLiftedIsIgnored() {
		DirectionListener listener = new DirectionListener() {
			public void onPress() { heard.add("press"); }
			public void onRepeat(int direction) { heard.add("repeat"); }
			public void onRelease() { heard.add("release"); }
			public void onFling(int direction) { heard.add("fling"); }
			public void onTap(int xDirection, int yDirection) { heard.add("tap"); }
		};
		DragRepeater drag = new DragRepeater(RuntimeEnvironment.getApplication(), listener);
		// The second event holds only pointer id 1, so the first pointer has lifted; -40 is 50 -
		// 90. onScroll still answers true but tells the listener nothing.
		assertTrue(drag.onScroll(event(MotionEvent.ACTION_DOWN, 0, 50), eventFrom(1, MotionEvent.ACTION_MOVE, 0, 90), -40, 0));
		assertEquals("[]", heard.toString());
	}
}
