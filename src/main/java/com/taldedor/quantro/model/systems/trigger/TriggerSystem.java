package com.taldedor.quantro.model.systems.trigger;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.state.StatelessSystem;
import com.taldedor.quantro.model.systems.action.ActionSystem;
import com.taldedor.quantro.model.systems.board.BoardSystem;
import com.taldedor.quantro.model.systems.score.ScoreSystem;
import com.taldedor.quantro.model.systems.unlock.SystemBase;

import java.util.ArrayList;

/**
 * What follows when a piece locks: it is imprinted on the board, full rows clear, blocks that
 * no longer rest on anything fall, which may clear more rows; each clear is scored, and the rows
 * count towards the level and the attack.
 */
public class TriggerSystem extends StatelessSystem {

	private final Game game;
	private final BoardSystem board;
	private final SystemBase unlock;
	private final ScoreSystem score;
	private final ArrayList<Piece> chunks = new ArrayList<Piece>();
	private final ArrayList<Offset> shifts = new ArrayList<Offset>();

	public TriggerSystem(Game game, GameInformation info, CellRules rules, ActionSystem actions,
			BoardSystem board, SystemBase unlock, ScoreSystem score) {
		this.game = game;
		this.board = board;
		this.unlock = unlock;
		this.score = score;
	}

	/**
	 * Locks 'p' at 'pos'; returns how many pane rows were cleared in all.
	 */
	public int onPieceLocked(Piece p, Offset pos) {
		byte[][][] field = board.field();
		unlock.imprint(field, p, pos);
		int total = 0;
		for (int chain = 1; ; chain++) {
			int rows = game.clear.clear(field);
			if (rows == 0)
				break;
			total += rows;
			score.onLinesCleared(rows, chain);
			if (game.clear.shifts())
				continue;
			int n;
			while ((n = unlock.unlockPieces(field, chunks, shifts, 0)) > 0)
				for (int i = 0; i < n; i++) {
					Offset at = shifts.get(i);
					while (!unlock.collides(field, chunks.get(i), at))
						at.y--;
					unlock.imprint(field, chunks.get(i), at);
				}
		}
		game.level.onLinesCleared(total);
		if (game.attack != null)
			game.attack.onLinesCleared(total);
		return total;
	}
}
