package com.taldedor.quantro.view.game;

import com.taldedor.quantro.core.BlockCodes;

/**
 * A slice of a field: one row of three cells, the first, middle and last, each of them empty
 * or holding a block in the front pane, the back pane or both (LABELS, by cell value).
 */
public class Slice {

	public static final String[] LABELS = { "empty", "front", "back", "both" };

	/**
	 * The value of each cell: bit 1 a block in the front pane, bit 2 one in the back pane.
	 */
	public final int[] cells;

	public Slice(int first, int middle, int last) {
		cells = new int[] { first, middle, last };
	}

	public String firstLabel() {
		return LABELS[cells[0]];
	}

	public String middleLabel() {
		return LABELS[cells[1]];
	}

	public String lastLabel() {
		return LABELS[cells[2]];
	}

	/**
	 * What a BlockDrawer draws for this slice, at this size.
	 */
	DrawSettings settings(int width, int height) {
		DrawSettings s = new DrawSettings();
		s.width = width;
		s.height = height;
		s.field = new byte[2][1][cells.length];
		for (int c = 0; c < cells.length; c++)
			for (int pane = 0; pane < 2; pane++)
				if ((cells[c] & (1 << pane)) != 0)
					s.field[pane][0][c] = (byte) (BlockCodes.SOLID_RANGE_FIRST + c);
		return s;
	}
}
