package com.taldedor.quantro.lobby.exception;

/**
 * The server refused a request for a work order, or its answer was unusable.
 */
public class RequestErrorException extends CommunicationErrorException {

	private static final long serialVersionUID = 1L;

	public RequestErrorException setErrorAndReason(int error, int reason) {
		setErrorCodes(error, reason);
		return this;
	}
}
