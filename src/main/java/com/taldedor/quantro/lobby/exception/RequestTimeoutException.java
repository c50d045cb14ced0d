package com.taldedor.quantro.lobby.exception;

/**
 * The server did not answer a request for a work order.
 */
public class RequestTimeoutException extends CommunicationErrorException {

	private static final long serialVersionUID = 1L;

	public RequestTimeoutException setErrorAndReason(int error, int reason) {
		setErrorCodes(error, reason);
		return this;
	}
}
