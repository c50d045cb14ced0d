package com.taldedor.quantro.model.state;

import java.io.Serializable;

/**
 * A system whose rules keep no state of their own: its state is an EmptyState.
 */
public abstract class StatelessSystem implements GameSystem {

	private EmptyState state = new EmptyState();

	@Override
	public Serializable getState() {
		return state;
	}

	@Override
	public GameSystem setState(Serializable s) {
		state = (EmptyState) s;
		return this;
	}

	@Override
	public GameSystem getFinalizedSystem() {
		return this;
	}
}
