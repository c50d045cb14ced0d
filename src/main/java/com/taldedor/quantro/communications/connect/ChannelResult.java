package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.wrapped.WrappedSocket;

/**
 * A simple struct representing the result of a
 * connection attempt, for an exchange worker.
 * 
 * Type 0 is success, type 1 is failure.
 */
class ChannelResult {
	/**
	 * Type 0 is success with channel set; type 1 is failure with channel null.
	 */
	int type;
	WrappedSocket channel;
	
	/**
	 * Private, so results come only from the two factory methods.
	 */
	private ChannelResult() {
		// use createX methods
	}
	
	static ChannelResult createFailure() {
		ChannelResult result = new ChannelResult();
		result.type = 1;
		return result;
	}
	
	static ChannelResult createSuccess(WrappedSocket channel) {
		ChannelResult result = new ChannelResult();
		result.type = 0;
		result.channel = channel;
		return result;
	}
}
