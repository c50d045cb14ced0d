package com.taldedor.quantro.communications;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.IOException;

/**
 * The messages of a connection's handshake: the side that listens asks for the nonce (-125),
 * the personal nonce (-123) and the label (-121), then commits (-110); the side that connects
 * answers each question.
 */
public class CoordinationMessage extends Message2 {

	/**
	 * A question or the commit, which carry nothing else.
	 */
	public CoordinationMessage setType(int type) {
		reset();
		this.type = type;
		return this;
	}

	public void setNonce(Nonce nonce) {
		forNonce(nonce);
	}

	public void setNonceAt(int slot, Nonce nonce) {
		forPersonalNonce(slot, nonce);
	}

	public void setText(String text) {
		forName(text);
	}

	@Override
	protected void writePayload(Object target) throws IOException {
	}

	@Override
	protected boolean readPayload(Object source) throws IOException {
		return readPayloadBytes(source);
	}

	@Override
	protected int payloadSize() {
		return 0;
	}

	@Override
	protected int maxPayloadSize() {
		return 256;
	}
}
