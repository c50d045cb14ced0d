package com.taldedor.quantro.model.systems.displacement;

import com.taldedor.quantro.model.state.GameSystem;

/**
 * Base of the rules that push rows into or out of a field. No built-in mode uses one, so there
 * is no concrete subclass yet.
 */
public abstract class DisplacementRules implements GameSystem {
}
