package com.taldedor.quantro.model.game;

import java.io.Serializable;

/**
 * The choices a player makes for a new game: the mode, the first level and the values the mode
 * supports (rate, amount, amount rate, toggle). Once sealed it can no longer change.
 */
public class GameSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int mode;
	private int level = 1;
	private int rate = -1;
	private int amount = -1;
	private int amountRate = -1;
	private boolean toggle = false;
	private boolean sealed = false;

	public GameSettings(int mode) {
		this.mode = mode;
	}

	private void checkOpen() {
		if (sealed)
			throw new IllegalStateException("GameSettings are sealed");
	}

	public void setLevel(int level) { checkOpen(); this.level = level; }
	public void setRate(int rate) { checkOpen(); this.rate = rate; }
	public void setAmount(int amount) { checkOpen(); this.amount = amount; }
	public void setAmountRate(int amountRate) { checkOpen(); this.amountRate = amountRate; }
	public void setToggle(boolean toggle) { checkOpen(); this.toggle = toggle; }

	public GameSettings seal() {
		sealed = true;
		return this;
	}

	public int getMode() { return mode; }
	public int getLevel() { return level; }

	/**
	 * Rows to clear per level, or -1 when the mode's own value applies.
	 */
	public int getRate() { return rate; }
}
