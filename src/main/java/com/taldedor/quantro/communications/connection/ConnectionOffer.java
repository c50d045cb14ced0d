package com.taldedor.quantro.communications.connection;

import com.taldedor.quantro.communications.MessageBuilder;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

/**
 * A ConnectionOffer contains just enough information to
 * determine whether an incoming connection is OK and,
 * if it is, take the connection.
 * <p>
 * The ConnectionOffer presents a couple of simple
 * methods which PortListeners can utilize to determine whether
 * the ConnectionOffer signals an appropriate connection.
 */
public interface ConnectionOffer {
	
	/**
	 * Tells the offer to invalidate.
	 */
	public void cancel(Object series);
	/**
	 * Tells the Object representing this ConnectionOffer that it is
	 * OK to take the Socket.
	 */
	public boolean tryAccept(Object series, WrappedSocket socket, MessageBuilder m);
	
	/**
	 * PortListener.findHandler uses these. isPublicFlag decides whether the first nonce must match
	 * getLocalNonce. hasPersonalNonce decides whether the second nonce must match
	 * getPersonalNonce. isClosed keeps closed and open offers apart.
	 */
	public boolean hasPersonalNonce();
	public Nonce getPersonalNonce();
	public boolean isClosed();
	public Nonce getLocalNonce();
	public boolean isPublicFlag();
}
