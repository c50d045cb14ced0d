package com.taldedor.quantro.communications.nonce;

/**
 * A session with the match-making server at host:port, as a lobby's match ticket opens it. Its
 * nonce, the same on every device that holds the session, is derived from host and port; the
 * session lasts SESSION_MILLIS from its start.
 */
public class NonceSession {

	static final long SESSION_MILLIS = 10 * 60 * 1000;

	private final Nonce nonce;
	private final long start;

	public NonceSession(int port, String host) {
		nonce = Nonce.fromString(host + ":" + port, 16);
		start = System.currentTimeMillis();
	}

	/**
	 * The session's nonce at the time, or null if the session did not run then.
	 */
	public Nonce getNonceAt(long time) {
		return time >= start && time < start + SESSION_MILLIS ? nonce : null;
	}

	public boolean isActive() {
		return currentNonce() != null;
	}

	public Nonce currentNonce() {
		return getNonceAt(System.currentTimeMillis());
	}
}
