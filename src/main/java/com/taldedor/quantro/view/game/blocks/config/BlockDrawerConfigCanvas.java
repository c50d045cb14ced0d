package com.taldedor.quantro.view.game.blocks.config;

/**
 * Where on a canvas a drawing of blocks goes (left, top, width, height) and how: its scaling,
 * its alignment, and its background (null: the drawer's own).
 */
public class BlockDrawerConfigCanvas {

	public enum Scale {
		NONE
	}

	public enum Alignment {
		NONE
	}

	public enum Background {
		CLEAR
	}

	public final int left, top, width, height;
	private Scale scale;
	private Alignment alignment;
	private Background background;

	public BlockDrawerConfigCanvas(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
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

	public Background getBackground() {
		return background;
	}
}
