package com.taldedor.quantro.lobby.exception;

/**
 * The server refused to confirm a work order, or the order did not fit.
 */
public class ConfirmErrorException extends CommunicationErrorException {

	private static final long serialVersionUID = 1L;

	public ConfirmErrorException setErrorAndReason(int error, int reason) {
		setErrorCodes(error, reason);
		return this;
	}
}
