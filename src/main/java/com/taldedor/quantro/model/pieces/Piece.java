package com.taldedor.quantro.model.pieces;

import com.taldedor.quantro.core.BlockCodes;

import java.io.Serializable;

/**
 * Blocks in motion: cells shaped like a field ([pane][row][col]) and the half-open box
 * [min, max) that holds the non-empty ones.
 */
public class Piece implements Serializable {

	private static final long serialVersionUID = 1L;

	public byte[][][] cells;
	public Offset min;
	public Offset max;

	public Piece() {
		min = new Offset();
		max = new Offset();
	}

	/**
	 * Sets min and max to the box of the non-empty cells; an empty piece gets an empty box.
	 */
	public void updateBounds() {
		int r0 = Integer.MAX_VALUE, c0 = Integer.MAX_VALUE, r1 = 0, c1 = 0;
		for (int l = 0; cells != null && l < cells.length; l++)
			for (int r = 0; r < cells[l].length; r++)
				for (int c = 0; c < cells[l][r].length; c++)
					if (cells[l][r][c] != BlockCodes.EMPTY) {
						r0 = Math.min(r0, r); c0 = Math.min(c0, c);
						r1 = Math.max(r1, r + 1); c1 = Math.max(c1, c + 1);
					}
		if (r0 == Integer.MAX_VALUE)
			r0 = c0 = 0;
		min.set(c0, r0);
		max.set(c1, r1);
	}

	/**
	 * Bounds the blocks and writes into 'out' the field position of the box, so that imprinting
	 * the piece at 'out' puts every block back where it is now.
	 */
	public void offsetTo(Offset out) {
		updateBounds();
		out.set(min);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("Piece [" + min.x + "," + min.y + ")-[" + max.x + "," + max.y + ")");
		for (int r = max.y - 1; r >= min.y; r--) {
			s.append('\n');
			for (int c = min.x; c < max.x; c++)
				s.append(cells[0][r][c]).append('/').append(cells[1][r][c]).append('\t');
		}
		return s.toString();
	}
}
