package com.taldedor.quantro.view.game.blocks.config;

import android.graphics.Rect;

/**
 * How a picture of blocks is drawn onto a canvas: the bounds it fills, its scale and
 * alignment within them, and what is drawn behind the blocks.
 */
public class BlockDrawerConfigCanvas {

	/**
	 * NONE: the picture is drawn at the bounds' size, as is.
	 */
	public enum Scale {
		NONE
	}

	/**
	 * NONE: the picture stays where the drawer puts it within the bounds.
	 */
	public enum Alignment {
		NONE
	}

	/**
	 * CLEAR: nothing is drawn behind the blocks, so the canvas stays transparent there. Unset,
	 * the drawer draws its own background.
	 */
	public enum Background {
		CLEAR
	}

	public final Rect bounds;
	public Scale scale = Scale.NONE;
	public Alignment alignment = Alignment.NONE;
	public Background background;

	public BlockDrawerConfigCanvas(int left, int top, int right, int bottom) {
		bounds = new Rect(left, top, right, bottom);
	}

	public void setScale(Scale scale) {
		this.scale = scale;
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public void setBackground(Background background) {
		this.background = background;
	}
}
