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

	private RectItem(RectsDrawable.Type type, int color, int inset, Rect rect) {
		this.type = type;
		this.color = color;
		this.inset = inset;
		this.rect = new Rect(rect);
	}

	static RectItem solid(int color, Rect rect) {
		return new RectItem(RectsDrawable.Type.SOLID, color, 0, rect);
	}

	static RectItem empty(int color, int inset, Rect rect) {
		return new RectItem(RectsDrawable.Type.EMPTY, color, inset, rect);
	}
}
