package com.taldedor.quantro.model.systems.spawn;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.state.StatelessSystem;


/**
 * Places a new piece: centred, with its top in the field's top row.
 */
public class SpawnSystem extends StatelessSystem {

	private final int rows;
	private final int cols;

	public SpawnSystem(GameInformation info, CellRules rules, int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
	}

	/**
	 * Writes into 'out' the field position of the piece's box as it enters.
	 */
	public Offset entry(Piece p, Offset out) {
		return out.set((cols - (p.max.x - p.min.x)) / 2, rows - (p.max.y - p.min.y));
	}
}
