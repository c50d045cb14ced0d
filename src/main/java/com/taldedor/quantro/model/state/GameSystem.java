package com.taldedor.quantro.model.state;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A part of a game's rules. It is configured, then finalized once; from then on its state can be
 * read (the live object, or a copy) and replaced.
 */
public interface GameSystem {

	Serializable getState();

	GameSystem setState(Serializable s);

	/**
	 * A copy of getState() that later play does not change; by default a serialized copy.
	 */
	default Serializable getStateCopy() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(getState());
			out.close();
			return (Serializable) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Can't copy the state of " + getClass().getSimpleName(), e);
		}
	}

	/**
	 * Finalizes the configuration and returns the system.
	 */
	GameSystem getFinalizedSystem();
}
