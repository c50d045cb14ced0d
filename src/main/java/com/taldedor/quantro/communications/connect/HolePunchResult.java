package com.taldedor.quantro.communications.connect;

import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;

/**
 * A simple struct representing the result of a hole
 * punch, for an exchange worker.
 * 
 * Type 0 is idle, type 1 is success, type 2 is retry.
 */
class HolePunchResult {
	int type;
	/**
	 * For retry results, retryable is false when the request was not requeued. fatal marks an
	 * attempt that ended even though it was requeued.
	 */
	boolean retryable;  // pertains only to the retry type.
	boolean fatal;      // pertains only to the retry type.
	DatagramChannel channel;
	SocketAddress[] peerAddresses;
	
	/**
	 * Local and peer user IDs and session IDs.
	 */
	String localName;
	String peerName;
	String localSessionId;
	String peerSessionId;
	
	private HolePunchResult() {
		// use createX methods
	}
	
	static HolePunchResult createIdle() {
		HolePunchResult result = new HolePunchResult();
		result.type = 0;
		return result;
	}
	
	static HolePunchResult createSuccess(	String localName,
											String localSessionId,
											DatagramChannel channel,
											String peerName,
											String peerSessionId,
											SocketAddress[] peerAddresses) {
		HolePunchResult result = new HolePunchResult();
		result.type = 1;
		result.localName = localName;
		result.peerName = peerName;
		result.channel = channel;
		result.localSessionId = localSessionId;
		result.peerSessionId = peerSessionId;
		result.peerAddresses = peerAddresses;
		return result;
	}
	
	static HolePunchResult createRetry(boolean retryable, boolean fatal) {
		HolePunchResult result = new HolePunchResult();
		result.type = 2;
		result.retryable = retryable;
		result.fatal = fatal;
		return result;
	}
	
	/**
	 * Only success results carry a channel. On any other result the exception from the null
	 * channel is swallowed as well, so this can be called on any result.
	 */
	void closeChannel() {
		try { channel.close(); } catch (Exception e) {}
	}
}
