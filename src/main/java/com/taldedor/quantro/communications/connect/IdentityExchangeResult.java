package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

/**
 * A simple struct representing the result of an
 * identity exchange, for an exchange worker.
 * 
 * Type 0 is success, type 1 is failure.
 */
class IdentityExchangeResult {
	/**
	 * Type 0 is success, with channel, nonce and peerName set. Type 1 is failure, with all three
	 * null.
	 */
	int type;
	WrappedSocket channel;
	Nonce nonce;
	String peerName;
	
	/**
	 * Private, so results come only from the two factory methods.
	 */
	private IdentityExchangeResult() {
		
	}
	
	static IdentityExchangeResult createFailure() {
		IdentityExchangeResult result = new IdentityExchangeResult();
		result.type = 1;
		return result;
	}
	
	static IdentityExchangeResult createSuccess(
			WrappedSocket channel,
			Nonce nonce,
			String peerName) {
		IdentityExchangeResult result = new IdentityExchangeResult();
		result.type = 0;
		result.channel = channel;
		result.nonce = nonce;
		result.peerName = peerName;
		return result;
	}
}
