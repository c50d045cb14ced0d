package com.taldedor.quantro.communications.connection;

import com.taldedor.quantro.communications.MessageBuilder;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

/**
 * An Object used as a callback by Threads watching a
 * ServerSocket and responding to a response from a
 * potential client.
 * <p>
 * As a callback to a Thread, implementations should
 * be synchronized.
 */
public interface ResponseAcceptor {

	/**
	 * Returns true if this ResponseAcceptor accepts the
	 * given connection, given the preliminary handshake.
	 */
	public boolean accept(WrappedSocket socket, MessageBuilder message);
}
