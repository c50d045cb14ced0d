package com.taldedor.quantro.view.drawable;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.taldedor.quantro.R;

/**
 * The selection drawable of a RectsDrawable's items: a fill in the selection colour, over the
 * given rectangle.
 */
public class DrawableHelper {

	public static Drawable getRectDrawable(Context context, Rect rect) {
		Drawable d = new ColorDrawable(context.getResources().getColor(R.color.rect_selected));
		setRectBounds(d, rect);
		return d;
	}

	public static void setRectBounds(Drawable d, Rect rect) {
		d.setBounds(rect);
	}
}
