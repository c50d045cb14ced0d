package com.taldedor.quantro.view.game;

import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;

/**
 * What a BlockDrawer draws, and at what size: the field ([pane][row][col], row 0 at the
 * bottom) of 'panes' panes, the piece in motion at its position, the next piece, and how many
 * rows from the bottom the game's ending has greyed out.
 */
public class DrawSettings {

	/**
	 * A descriptor for the color of the glow.
	 *
	 */
	public enum GlowColor {
		/**
		 * Reordering these constants changes their ordinal() values.
		 */
		WHITE, QPANE, TRIGGER_QO, QO
	}

	public int width, height;
	public int panes = 2;
	public byte[][][] field;
	public Piece piece;
	public Offset piecePos;
	public Piece next;
	public int endedRows;
	/**
	 * Whether the blocks are drawn on a clear canvas, with no background.
	 */
	public boolean clear;

	public DrawSettings() {
	}

	public DrawSettings(DrawSettings s) {
		width = s.width;
		height = s.height;
		panes = s.panes;
		field = s.field;
		piece = s.piece;
		piecePos = s.piecePos;
		next = s.next;
		endedRows = s.endedRows;
		clear = s.clear;
	}
}
