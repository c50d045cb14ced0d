package com.taldedor.quantro.communications.connection;

/**
 * Hears of a connection's events.
 */
public interface CommunicationsDelegate {

	/**
	 * A message has arrived; getMessage() returns it.
	 */
	public void onConnectionReady(AbstractConnection connection);

	/**
	 * A malformed message arrived; the connection is dropped.
	 */
	public void onConnectionError(AbstractConnection connection);

	/**
	 * The connection is up and may send.
	 */
	public void onConnectionAvailable(AbstractConnection connection);

	public void onConnectionFailed(AbstractConnection connection);

	/**
	 * disconnect() closed a connection that was up.
	 */
	public void onConnectionClosed(AbstractConnection connection);

	/**
	 * The far end went away.
	 */
	public void onConnectionLost(AbstractConnection connection);
}
