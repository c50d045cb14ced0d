package com.taldedor.quantro.model.state;

import java.io.Serializable;

/**
 * The state of a system that keeps none.
 */
public class EmptyState implements Serializable {

	private static final long serialVersionUID = 1L;

	public EmptyState() {
	}

	public EmptyState(EmptyState other) {
	}
}
