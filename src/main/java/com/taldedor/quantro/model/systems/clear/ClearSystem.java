package com.taldedor.quantro.model.systems.clear;

import com.taldedor.quantro.core.BlockCodes;
import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.state.StatelessSystem;


/**
 * Clears the rows that are full, pane by pane. With 'shift' the rows above a cleared row move
 * down one; otherwise only the row's blocks go, and what no longer rests on anything is left to
 * fall (UnlockSystem).
 */
public class ClearSystem extends StatelessSystem {

	private final int panes;
	private final boolean shift;

	/**
	 * Of the last clear: per row, the panes cleared there, and whether any was.
	 */
	public int[] lines;
	public boolean[] cleared;

	public ClearSystem(GameInformation info, CellRules rules, int panes, boolean shift) {
		this.panes = panes;
		this.shift = shift;
	}

	public boolean shifts() {
		return shift;
	}

	/**
	 * Clears every full row of each pane; returns how many pane rows were cleared.
	 */
	public int clear(byte[][][] field) {
		int rows = field[0].length;
		if (lines == null || lines.length != rows) {
			lines = new int[rows];
			cleared = new boolean[rows];
		}
		java.util.Arrays.fill(lines, 0);
		java.util.Arrays.fill(cleared, false);
		int n = 0;
		for (int l = 0; l < panes; l++)
			for (int r = rows - 1; r >= 0; r--) {
				boolean full = true;
				for (byte b : field[l][r])
					full = full && b != BlockCodes.EMPTY;
				if (!full)
					continue;
				n++;
				lines[r]++;
				cleared[r] = true;
				// Rows above r were checked already and are not full, so the scan goes on below.
				if (shift)
					for (int r2 = r; r2 < rows - 1; r2++)
						System.arraycopy(field[l][r2 + 1], 0, field[l][r2], 0, field[l][r2].length);
				java.util.Arrays.fill(field[l][shift ? rows - 1 : r], BlockCodes.EMPTY);
			}
		return n;
	}
}
