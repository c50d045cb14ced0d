package com.taldedor.quantro.view.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An animated sequence of game slices.  The slice art is a placeholder: one
 * solid block, whose colour steps through the sequence once started.
 */
public class SliceSequenceView extends View {

	private static final int[] SEQUENCE = { Color.rgb(0x30, 0xa0, 0xff), Color.rgb(0xff, 0x60, 0x30),
			Color.rgb(0x60, 0xe0, 0x60), Color.rgb(0xe0, 0xe0, 0x40) };
	private static final long STEP_MS = 500;

	private final Paint paint = new Paint();
	private int step = 0;
	private boolean started = false;

	public SliceSequenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		if (!started) {
			started = true;
			postDelayed(advance, STEP_MS);
		}
	}

	private final Runnable advance = new Runnable() {
		public void run() {
			step = (step + 1) % SEQUENCE.length;
			invalidate();
			postDelayed(this, STEP_MS);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(advance);
		started = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(SEQUENCE[step]);
		int size = Math.min(getWidth(), getHeight()) / 2;
		int left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		canvas.drawRect(left, top, left + size, top + size, paint);
	}
}
