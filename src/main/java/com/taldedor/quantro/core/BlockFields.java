package com.taldedor.quantro.core;

/**
 * Reads the two panes of a block field at once.
 */
public class BlockFields {

	/**
	 * The blocks of both panes at (r, c), as pane 0's code times BlockCodes.NUM plus pane 1's.
	 */
	public static int getBlock(byte[][][] field, int r, int c) {
		return field[0][r][c] * BlockCodes.NUM + field[1][r][c];
	}
}
