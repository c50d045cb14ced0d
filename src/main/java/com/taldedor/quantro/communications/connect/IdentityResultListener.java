package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

/**
 * Listens for results of an IdentityExchange operation
 * and processes those for our ExchangeWorker.
 */
class IdentityResultListener implements IdentityExchangeListener {
	
	/**
	 * Each callback replaces owner.identityResult, so the worker sees only the latest outcome.
	 * Calls come from the exchange thread.
	 */
	final ExchangeWorker owner;
	
	IdentityResultListener(ExchangeWorker owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(IdentityExchangeThread thread) {
		// Exchange failed!
		owner.identityResult = IdentityExchangeResult.createFailure();
	}

	@Override
	public void onSuccess(IdentityExchangeThread thread,
			WrappedSocket channel, Nonce nonce, String id) {
		// Connected.  Route.
		owner.identityResult = IdentityExchangeResult.createSuccess(channel, nonce, id);
	}
}
