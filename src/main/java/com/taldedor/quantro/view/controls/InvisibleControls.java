package com.taldedor.quantro.view.controls;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.quantro.view.drawable.RectsDrawable;

import java.util.Hashtable;

/**
 * A row of game controls (TouchControl buttons named by their keys), over or below the game.
 * Touches go through a ButtonTouchHandler, so several pointers may press several controls; the
 * listener hears each press and release by key.
 */
public class InvisibleControls extends LinearLayout {

	/**
	 * Hears the controls' presses and releases.
	 */
	public interface Listener {
		public void onControlPressed(String key);

		public void onControlReleased(String key);
	}

	/**
	 * One control: a label that the tracker presses.
	 */
	public class Button extends TextView implements TouchControl {
		private final String key;

		Button(String key, String label) {
			super(InvisibleControls.this.getContext());
			this.key = key;
			setText(label);
			setGravity(Gravity.CENTER);
			setTextColor(0xFFFFFFFF);
		}

		/**
		 * The control's look: a translucent fill in a frame, over the selection colour while
		 * pressed.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			RectsDrawable rects = new RectsDrawable(getContext());
			rects.addItem(RectsDrawable.Type.SOLID, 0x40FFFFFF, 0, new Rect(0, 0, w, h));
			rects.addItem(RectsDrawable.Type.EMPTY, 0xC0FFFFFF, 2, new Rect(0, 0, w, h));
			setBackground(rects);
			rects.setItemSelected(getContext(), 0, isPressed());
		}

		public Object key() {
			return key;
		}

		@Override
		public void setPressed(boolean pressed) {
			boolean was = isPressed();
			super.setPressed(pressed);
			if (getBackground() instanceof RectsDrawable) {
				((RectsDrawable) getBackground()).setItemSelected(getContext(), 0, pressed);
				invalidate();
			}
			if (listener != null && was && !pressed)
				listener.onControlReleased(key);
		}

		public void setPressed(boolean pressed, boolean newPress) {
			setPressed(pressed);
			if (listener != null && pressed)
				listener.onControlPressed(key);
		}
	}

	public Listener listener;
	/**
	 * The controls option: 1 turns the piece the other way.
	 */
	public int option;
	private final TextView names;
	private final Hashtable activeKeys = new Hashtable();
	private final TouchHandler handler;

	/**
	 * The controls, in order, as key and label pairs.
	 */
	public InvisibleControls(Context context, String... keysAndLabels) {
		super(context);
		setOrientation(HORIZONTAL);
		names = new TextView(context);
		names.setVisibility(GONE);
		addView(names);
		for (int i = 0; i < keysAndLabels.length; i += 2)
			addView(new Button(keysAndLabels[i], keysAndLabels[i + 1]), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		handler = new ButtonTouchHandler(this, false);
	}

	/**
	 * Shows the players' names beside the controls, or hides them.
	 */
	public void setNames(boolean show, String[] playerNames) {
		names.setText(playerNames == null ? "" : String.join(" / ", playerNames));
		names.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * Shows and enables the control of 'key', or hides and disables it.
	 */
	public void setShown(String key, boolean shown) {
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof Button && ((Button) getChildAt(i)).key.equals(key)) {
				getChildAt(i).setVisibility(shown ? VISIBLE : GONE);
				getChildAt(i).setEnabled(shown);
			}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handler.acceptsTouch(event, activeKeys) && handler.dispatchTouch(event, activeKeys);
	}
}
