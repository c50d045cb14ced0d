package com.taldedor.quantro.view.game.blocks.asset;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.taldedor.quantro.content.Background;

/**
 * A background's picture at the game's size. The art is a placeholder (the background's solid
 * colour), rendered when asked; it has no overlay.
 */
public class BackgroundAsset {

	private final Background background;
	private final int width, height;

	public BackgroundAsset(Background background, int width, int height) {
		this.background = background;
		this.width = width;
		this.height = height;
	}

	public boolean isPrerendered() {
		return false;
	}

	/**
	 * Renders the picture; 'rect' is set to the part of the bitmap it fills.
	 */
	public Bitmap render(Rect rect) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(background.getColor());
		rect.set(0, 0, width, height);
		return b;
	}

	public boolean hasOverlay() {
		return false;
	}

	/**
	 * Where the overlay goes over the game; without an overlay, the top left.
	 */
	public Point getOverlayPosition() {
		return new Point(0, 0);
	}
}
