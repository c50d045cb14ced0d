package com.taldedor.quantro.model.systems.action;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.state.GameSystem;

import java.io.Serializable;

/**
 * Collects the player's input until the action cycle's next step takes it.
 */
public class ActionSystem implements GameSystem {

	/**
	 * Input not yet taken. Soft drop lasts while it is held; the rest is used once.
	 */
	public static class Inputs implements Serializable {
		private static final long serialVersionUID = 1L;
		public int shift;
		public int rotate;
		public boolean softDrop;
		public boolean hardDrop;
		public boolean flip;
		public boolean hold;
	}

	private Inputs inputs = new Inputs();
	private final Inputs taken = new Inputs();

	public ActionSystem(GameInformation info, CellRules rules) {
	}

	public synchronized void shift(int dx) { inputs.shift += dx; }
	public synchronized void rotate(int direction) { inputs.rotate += direction; }
	public synchronized void setSoftDrop(boolean down) { inputs.softDrop = down; }
	public synchronized void hardDrop() { inputs.hardDrop = true; }
	public synchronized void flip() { inputs.flip = true; }
	public synchronized void hold() { inputs.hold = true; }

	/**
	 * Returns the input given since the last call, and forgets it (soft drop stays held).
	 */
	public synchronized Inputs take() {
		taken.shift = inputs.shift;
		taken.rotate = inputs.rotate;
		taken.softDrop = inputs.softDrop;
		taken.hardDrop = inputs.hardDrop;
		taken.flip = inputs.flip;
		taken.hold = inputs.hold;
		inputs.shift = inputs.rotate = 0;
		inputs.hardDrop = inputs.flip = inputs.hold = false;
		return taken;
	}

	@Override
	public Serializable getState() {
		return inputs;
	}

	@Override
	public synchronized GameSystem setState(Serializable s) {
		inputs = (Inputs) s;
		return this;
	}

	@Override
	public GameSystem getFinalizedSystem() {
		return this;
	}
}
