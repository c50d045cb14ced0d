package com.taldedor.quantro.communications.connection;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

/**
 * 
 * A ConnectionRequest contains just enough information to
 * attempt a connection.  Upon completing a connection
 * (to the requested port on a remote host, issuing the
 * Nonce as requested, etc), the ConnectionRequest is
 * used to 'take' the Socket.
 */
public interface ConnectionRequest {

	/**
	 * These are the values sent back while answering the remote side's interrogation.
	 */
	public String getLabel();
	public Nonce getRemoteNonce();
	public Nonce getLocalNonce();
	
	/**
	 * InterrogationResponderThread passes itself as series, so an implementation can ignore calls
	 * from threads it no longer tracks.
	 */
	public void cancel(Object series);
	public boolean acceptSocket(Object series, WrappedSocket socket);
}
