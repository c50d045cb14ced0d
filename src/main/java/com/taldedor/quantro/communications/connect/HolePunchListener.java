package com.taldedor.quantro.communications.connect;

import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;

/**
 * Calls arrive only for the owning thread and only while the wrapper is not cancelled; the wrapper
 * drops foreign or late calls.
 */
public interface HolePunchListener {
	
	/**
	 * Notifies the listener of failure.
	 */
	public void onGiveUp(HolePunchThread thread);
	
	/**
	 * Notifies the listener that the matchmaker has sent us our peer's
	 * information.  The channel is handed over to the listener.
	 */
	public void onConnected(HolePunchThread thread,
			String localId,
			String localSessionId,
			DatagramChannel channel,
			String peerId,
			String peerSessionId,
			SocketAddress[] peerAddresses);
	
	/**
	 * Notifies the listener of an attempt update from the matchmaker.
	 * Codes 0 through 8 correspond to matchmaker messages 10 through 18,
	 * and code 9 to message 30.
	 * 
	 * Return indicates if we should continue.
	 */
	public boolean onAttempt(HolePunchThread thread, int avenue);
	
	/**
	 * Notifies the listener that the matchmaker has asked us to wait
	 * before trying again.
	 */
	public boolean onRetry(HolePunchThread thread);
}
