package com.taldedor.quantro.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The outline of a rectangle with rounded corners, in one colour.
 */
public class RoundedRectDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float cornerRadius = 0;

	public RoundedRectDrawable() {
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
		invalidateSelf();
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// The stroke is centred on the path: inset by half of it so it stays inside the bounds.
		float inset = paint.getStrokeWidth() / 2;
		rect.set(getBounds());
		rect.inset(inset, inset);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
