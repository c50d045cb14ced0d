package com.taldedor.quantro.core;

/**
 * Decides how the blocks of a two-pane field join, collide and are imprinted. Any two solid
 * blocks that touch, in a pane or across the two panes of one cell, are joined; a piece collides
 * with the blocks of its own pane only.
 */
public class CellRules {

	public boolean separatesBelow(byte target, byte source) {
		return target == BlockCodes.EMPTY || source == BlockCodes.EMPTY;
	}

	public boolean separatesAbove(byte target, byte source) {
		return target == BlockCodes.EMPTY || source == BlockCodes.EMPTY;
	}

	public boolean separatesLayers(byte target, byte source) {
		return target == BlockCodes.EMPTY || source == BlockCodes.EMPTY;
	}

	public boolean separatesSideways(byte target, byte source) {
		return target == BlockCodes.EMPTY || source == BlockCodes.EMPTY;
	}

	/**
	 * No block joins upward through what was reached in both panes beneath it.
	 */
	public boolean checksBothLayers(byte target) {
		return false;
	}

	public boolean connectsToLayers(byte target, byte[] sourceBothLayers) {
		return false;
	}

	public boolean isDone() {
		return true;
	}

	public boolean collidesWithFloor(byte[][][] pieceCells, int r, int c) {
		return pieceCells[0][r][c] != BlockCodes.EMPTY || pieceCells[1][r][c] != BlockCodes.EMPTY;
	}

	public boolean collidesWithCell(byte[][][] pieceCells, int r, int c, byte[][][] field, int fr, int fc) {
		for (int l = 0; l < 2; l++)
			if (pieceCells[l][r][c] != BlockCodes.EMPTY && field[l][fr][fc] != BlockCodes.EMPTY)
				return true;
		return false;
	}

	public void imprintCell(byte[][][] pieceCells, int r, int c, byte[][][] field, int fr, int fc) {
		for (int l = 0; l < 2; l++)
			if (pieceCells[l][r][c] != BlockCodes.EMPTY)
				field[l][fr][fc] = pieceCells[l][r][c];
	}
}
