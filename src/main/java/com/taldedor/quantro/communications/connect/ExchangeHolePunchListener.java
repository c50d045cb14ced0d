/*
 * Turns hole-punch callbacks into a HolePunchResult on the owning ExchangeWorker, reporting steps
 * to the worker's peer under the worker's request ID. Every false return to the thread comes after
 * a result has been recorded, while a true return leaves holePunchResult unchanged.
 */
package com.taldedor.quantro.communications.connect;

import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;

/**
 * Listens for hole punch events from a HolePunchThread
 *
 */
class ExchangeHolePunchListener implements HolePunchListener {
		
	final ExchangeWorker owner;
	
	ExchangeHolePunchListener(ExchangeWorker owner) {
		this.owner = owner;
	}

	@Override
	public void onGiveUp(HolePunchThread thread) {
		// Could not connect.
		boolean requeued = owner.peer.resolveStep(
				owner.requestId,
				true,
				2,
				0,
				0);
		
		owner.holePunchResult = HolePunchResult.createRetry(/*retryable*/requeued, /*fatal*/false);
	}

	@Override
	public void onConnected(HolePunchThread thread, String localId,
			String localSessionId, DatagramChannel channel, String peerId,
			String peerSessionId, SocketAddress[] peerAddresses) {
		// Connected.  Route.
		owner.holePunchResult = HolePunchResult.createSuccess(localId, localSessionId, channel, peerId, peerSessionId, peerAddresses);
	}

	@Override
	public boolean onAttempt(HolePunchThread thread, int avenue) {
		// Codes 4 through 8 end this attempt.
		boolean fatal = false;
		switch(avenue) {
		
		// Avenues 4 to 8 are the codes for matchmaker messages 14 to 18, as the wrapper maps them.
		case 4: case 5: case 6: case 7: case 8:
			fatal = true;
			break;
			
		default:
			break;
		}
		
		// The step is reported before any decision, so fatal avenues are reported too. Example:
		// avenue 5 with a true result records a retryable, fatal retry and stops, while a false
		// result records a non-retryable, non-fatal one.
		boolean requeued = owner.peer.resolveStep(
				owner.requestId,
				true,
				3,
				avenue,
				0);
		
		if (!requeued) {
			owner.holePunchResult = HolePunchResult.createRetry(/*retryable*/false, /*fatal*/false);
			return false;
		}
		
		if (fatal) {
			owner.holePunchResult = HolePunchResult.createRetry(/*retryable*/true, /*fatal*/true);
			return false;
		}
		
		return true;
	}

	@Override
	public boolean onRetry(HolePunchThread thread) {
		owner.peer.dispatchEvent(owner.requestId, 6);

		// Reached when the matchmaker asks the thread to wait; returning true lets the thread wait
		// and resend.
		if (owner.peer.isCurrent(owner.requestId))
			return true;
		else {
			// This request is no longer current; stop.
			owner.holePunchResult = HolePunchResult.createIdle();
			return false;
		}
	}
}
