package com.taldedor.quantro.view.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.taldedor.quantro.view.game.blocks.BlockDrawer;
import com.taldedor.quantro.view.game.blocks.config.BlockDrawerConfigCanvas;
import com.taldedor.quantro.view.game.blocks.config.BlockDrawerConfigCanvas.Background;

/**
 * An animated sequence of slices (Slice), each drawn with the game's BlockDrawer over what is
 * behind the view; once started, it steps through the sequence. Unless setSlice gives one
 * slice, the sequence fills a row's front pane, moves it into the back pane and empties it.
 */
public class SliceSequenceView extends View {

	private static final Slice[] SEQUENCE = { new Slice(1, 0, 0), new Slice(1, 1, 0), new Slice(1, 1, 1),
			new Slice(3, 1, 1), new Slice(3, 3, 1), new Slice(3, 3, 3), new Slice(2, 3, 3), new Slice(2, 2, 3),
			new Slice(2, 2, 2), new Slice(0, 2, 2), new Slice(0, 0, 2), new Slice(0, 0, 0) };
	private static final long STEP_MS = 500;

	private final BlockDrawer drawer = new BlockDrawer();
	private final int drawerBackground = drawer.backgroundColor;
	private Slice[] sequence = SEQUENCE;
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

	/**
	 * Shows this one slice, as it is when drawn, in place of the sequence.
	 */
	public void setSlice(Slice slice) {
		sequence = new Slice[] { slice };
		step = 0;
		invalidate();
	}

	private final Runnable advance = new Runnable() {
		public void run() {
			step = (step + 1) % sequence.length;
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

	/**
	 * Draws the slice shown into the config's bounds, over the drawer's background or, with
	 * Background.CLEAR, over nothing.
	 */
	public void drawToCanvas(Canvas canvas, BlockDrawerConfigCanvas config) {
		Rect bounds = config.bounds;
		drawer.backgroundColor = config.background == Background.CLEAR ? Color.TRANSPARENT : drawerBackground;
		canvas.save();
		canvas.clipRect(bounds);
		canvas.translate(bounds.left, bounds.top);
		drawer.draw(canvas, sequence[step].settings(bounds.width(), bounds.height()));
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		BlockDrawerConfigCanvas config = new BlockDrawerConfigCanvas(0, 0, getWidth(), getHeight());
		config.setBackground(Background.CLEAR);
		drawToCanvas(canvas, config);
	}
}
