package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

/**
 * Both callbacks are made from the IdentityExchangeThread's own thread. On success the socket
 * passes to the listener.
 */
public interface IdentityExchangeListener {
	
	/**
	 * This callback is made when we have successfully exchanged identities with the
	 * client.
	 * 
	 * @param channel
	 */
	public void onSuccess(IdentityExchangeThread thread, WrappedSocket channel, Nonce nonce, String id);
	
	
	/**
	 * This callback is made when the identity exchange with the client
	 * has failed.
	 */
	public void onFailure(IdentityExchangeThread thread);

}
