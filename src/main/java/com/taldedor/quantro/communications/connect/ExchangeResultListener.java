/*
 * Records each HolePunchThread2 outcome on the owning ExchangeWorker as a ChannelResult.
 */
package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.wrapped.WrappedSocket;

/**
 * Listens for connection results and records them for
 * our ExchangeWorker.
 */
class ExchangeResultListener implements HolePunchListener2 {
	
	final ExchangeWorker owner;
	
	ExchangeResultListener(ExchangeWorker owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed(HolePunchThread2 thread) {
		owner.channelResult = ChannelResult.createFailure();
		// Counts failures since the last success, which resets the count to zero.
		owner.failures++;
	}

	@Override
	public void onConnected(HolePunchThread2 thread, WrappedSocket channel) {
		owner.channelResult = ChannelResult.createSuccess(channel);
		owner.failures = 0;
	}
}
