package com.taldedor.quantro.communications;

import com.taldedor.quantro.communications.nonce.Nonce;

/**
 * Gathers the answers to a handshake's questions: the nonce, the second (personal) nonce
 * and the text (label) that the connecting side gave.
 */
public class MessageBuilder {

	private Nonce nonce;
	private Nonce secondNonce;
	private String text;

	/**
	 * Takes in one answer; false if the message answers none of the questions.
	 */
	public boolean add(Message2 answer) {
		switch (answer.getType()) {
		case -118:
			nonce = answer.getNonce();
			return true;
		case -126:
			secondNonce = answer.getPersonalNonce();
			return true;
		case -119:
			text = answer.getString();
			return true;
		default:
			return false;
		}
	}

	public Nonce getNonce() {
		return nonce;
	}

	public Nonce getSecondNonce() {
		return secondNonce;
	}

	public String getText() {
		return text;
	}
}
