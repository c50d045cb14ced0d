package com.taldedor.quantro.lobby.exception;

/**
 * A request to the lobby server failed. The error codes: -3 mismatched work order, -2 invalid
 * work order, -1 lobby not open (or server not checked), 1 no response, 2 error reply (with the
 * server's reason, a LobbyReason; -1 for none), 3 failure reply, 5 bad data, 7 other.
 */
public class CommunicationErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	private int error;
	private int reason = -1;

	public CommunicationErrorException setErrorCodes(int error, int reason) {
		this.error = error;
		this.reason = reason;
		return this;
	}

	public int getError() {
		return error;
	}

	public int getReason() {
		return reason;
	}
}
