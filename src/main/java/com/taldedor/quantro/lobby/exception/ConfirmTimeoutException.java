package com.taldedor.quantro.lobby.exception;

/**
 * The server did not answer a work order's confirmation.
 */
public class ConfirmTimeoutException extends CommunicationErrorException {

	private static final long serialVersionUID = 1L;

	public ConfirmTimeoutException setErrorAndReason(int error, int reason) {
		setErrorCodes(error, reason);
		return this;
	}
}
