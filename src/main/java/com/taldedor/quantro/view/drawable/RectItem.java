package com.taldedor.quantro.view.drawable;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One rectangle of a RectsDrawable, relative to its bounds: solid, or an empty frame 'inset'
 * thick. While selected it holds the selection drawable, drawn under it.
 */
class RectItem {

	RectsDrawable.Type type;
	int color, inset;
	Rect rect;
	boolean selected;
	Drawable drawable;

	static RectItem solid(int color, Rect rect) {
		return empty(color, 0, rect).typed(RectsDrawable.Type.SOLID);
	}

	static RectItem empty(int color, int inset, Rect rect) {
		RectItem item = new RectItem();
		item.color = color;
		item.inset = inset;
		item.rect = new Rect(rect);
		return item.typed(RectsDrawable.Type.EMPTY);
	}

	private RectItem typed(RectsDrawable.Type type) {
		this.type = type;
		return this;
	}
}
