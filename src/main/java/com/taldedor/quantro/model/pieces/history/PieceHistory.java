package com.taldedor.quantro.model.pieces.history;

import com.taldedor.quantro.model.pieces.bags.PieceBag;

import java.io.Serializable;

/**
 * The order in which pieces come: the first from its own bag, every later one from the main
 * bag, one always shown in advance; and the piece put on hold.
 */
public class PieceHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PieceBag randomizer;
	private int upcoming;
	private int held = -1;

	public PieceHistory(PieceBag randomizer, PieceBag firstPieceBag) {
		this.randomizer = randomizer;
		this.upcoming = firstPieceBag.next();
	}

	/**
	 * The type that next() will give.
	 */
	public int peek() {
		return upcoming;
	}

	public int next() {
		int type = upcoming;
		upcoming = randomizer.next();
		return type;
	}

	/**
	 * Puts 'type' on hold and returns the type held before, or -1 if none was.
	 */
	public int hold(int type) {
		int was = held;
		held = type;
		return was;
	}

	public int getHeld() {
		return held;
	}

	public void setHeld(int type) {
		held = type;
	}
}
