package com.taldedor.quantro.view.button.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taldedor.quantro.R;
import com.taldedor.quantro.content.Background;
import com.taldedor.quantro.sound.GameSounds;
import com.taldedor.quantro.view.colors.ColorScheme;
import com.taldedor.quantro.view.options.OptionAvailability;

/**
 * A button showing one background: its art, its name, whether it is locked,
 * and a mark when it is the current one (standard mode) or in the shuffle
 * (shuffle mode).  A tap goes to the delegate.
 */
public class BackgroundButtonCollage extends TextView implements View.OnClickListener {

	public enum Mode {
		STANDARD, SHUFFLE
	}

	public interface Delegate {
		void bbc_onClick(BackgroundButtonCollage collage);
	}

	private Delegate delegate;
	private ColorScheme colorScheme;
	private GameSounds soundPool;
	private Background background;
	private OptionAvailability availability;
	private boolean current, inShuffle;
	private Mode mode = Mode.STANDARD;
	private final Paint markPaint = new Paint();

	public BackgroundButtonCollage(Context context, AttributeSet attrs) {
		super(context, attrs);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(6);
		setOnClickListener(this);
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public void setColorScheme(ColorScheme colorScheme) {
		this.colorScheme = colorScheme;
	}

	public void setSoundPool(GameSounds soundPool) {
		this.soundPool = soundPool;
	}

	/**
	 * height: the button's least height in pixels; markColor: the colour of
	 * the current-selection mark.
	 */
	public void configure(int height, int markColor) {
		setMinHeight(height);
		markPaint.setColor(markColor);
	}

	/**
	 * Sets what the button shows; refresh (or setMode) puts it on screen.
	 */
	public void setContent(Background background, OptionAvailability availability, boolean current, boolean inShuffle) {
		this.background = background;
		this.availability = availability;
		this.current = current;
		this.inShuffle = inShuffle;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		refresh();
	}

	public Background getContentBackground() {
		return background;
	}

	/**
	 * Whether the mark shows: the current background, or one in the shuffle.
	 */
	boolean isMarked() {
		return mode == Mode.SHUFFLE ? inShuffle : current;
	}

	public void refresh() {
		if (background == null)
			return;
		String text = background.getName();
		if (availability == OptionAvailability.LOCKED_ENABLED)
			text += getContext().getString(R.string.background_status_locked);
		if (isMarked())
			text += getContext().getString(mode == Mode.SHUFFLE ? R.string.background_status_in_shuffle
					: R.string.background_status_selected);
		setText(text);
		setBackgroundColor(background.getColor());
		setAlpha(availability == OptionAvailability.LOCKED_ENABLED ? 0.5f : 1f);
		invalidate();
	}

	@Override
	public void onClick(View v) {
		if (delegate != null && background != null)
			delegate.bbc_onClick(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isMarked())
			canvas.drawRect(3, 3, getWidth() - 3, getHeight() - 3, markPaint);
	}
}
