package com.taldedor.quantro.view.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A button that wraps one content view (its first child) on a solid colour:
 * the colour is lighter while pressed and darker while disabled.  A strip can
 * take over drawing the content or the highlight.
 */
public class QuantroContentWrappingButton extends FrameLayout {

	private ButtonCallback callback;
	private int color = Color.GRAY;
	private boolean drawHighlight = true;
	private boolean drawContent = true;

	public QuantroContentWrappingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setWillNotDraw(false);
	}

	public void setButtonCallback(ButtonCallback callback) {
		this.callback = callback;
	}

	public View getContentView() {
		return getChildAt(0);
	}

	/**
	 * Enables or disables the button; redraw: show the change at once.
	 */
	public void setEnabled(boolean enabled, boolean redraw) {
		setEnabled(enabled);
		if (redraw)
			invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	/**
	 * A selected button draws as pressed.
	 */
	public void setButtonSelected(boolean selected) {
		setSelected(selected);
		invalidate();
	}

	public void setDrawHighlight(boolean draw) {
		drawHighlight = draw;
		invalidate();
	}

	public void setDrawContent(boolean draw) {
		drawContent = draw;
		invalidate();
	}

	/**
	 * Draws the content alone, whatever setDrawContent says.
	 */
	public void drawContent(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed && (callback == null || callback.canSelectButton(this)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && callback != null)
			callback.onButtonTouched(this);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!drawHighlight)
			return;
		int c = color;
		if (!isEnabled())
			c = Color.rgb(Color.red(c) / 2, Color.green(c) / 2, Color.blue(c) / 2);
		else if (isPressed() || isSelected())
			c = Color.rgb((Color.red(c) + 255) / 2, (Color.green(c) + 255) / 2, (Color.blue(c) + 255) / 2);
		canvas.drawColor(c);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (drawContent)
			super.dispatchDraw(canvas);
	}
}
