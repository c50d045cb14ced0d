/*
 * Sits between a HolePunchThread and its HolePunchListener. Each callback first checks that it
 * comes from the owning thread and that cancelled is false. If not, it cancels the calling thread,
 * and where a boolean is expected it returns false so the thread's loops stop. Accepted callbacks
 * are forwarded in translated form: messages 10 to 18 become avenue codes 0 to 8, message 30
 * becomes 9, onWait becomes onRetry, and a bind failure becomes onGiveUp. Along the way it tunes
 * the thread's delay and timeout.
 */
package com.taldedor.quantro.communications.connect;

import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.Random;

/**
 * Intercepts callbacks meant for the true delegate, cancelling
 * those with undesired origins or made after cancellation.
 */
class HolePunchDelegateWrapper implements HolePunchDelegate {
	
	final HolePunchThread owner;
	HolePunchListener delegate;
	
	/**
	 * Once true, every later callback cancels its thread rather than reaching the delegate.
	 */
	boolean cancelled;
	
	// Upper bound for the random delay before the next attempt; doubles with each use.
	private int backoffMillis;
	
	HolePunchDelegateWrapper(HolePunchThread owner, HolePunchListener delegate) {
		this.owner = owner;
		
		// The first message 10 delays 0 to 999 ms. The bound then goes to 2000, 4000 and so on,
		// reaching the 600000 cap on the eleventh use.
		this.backoffMillis = 1000;
		
		this.delegate = delegate;
		this.cancelled = false;
		
		if (this.delegate == null)
			throw new NullPointerException("Can't wrap null delegate");
	}

	@Override
	public void onBindFailed(HolePunchThread thread, int port) {
		// The port is dropped; the listener only learns that the attempt gave up.
		if (thread != owner || cancelled) {
			thread.cancel();
		}
		else {
			delegate.onGiveUp(thread);
		}
	}

	@Override
	public void onConnected(HolePunchThread thread, String localId,
			String localSessionId, DatagramChannel channel, String peerId,
			String peerSessionId, SocketAddress[] peerAddresses) {
		if (thread != owner || cancelled) {
			thread.cancel();
		}
		else {
			delegate.onConnected(thread, localId, localSessionId, channel, peerId, peerSessionId, peerAddresses);
		}
	}

	@Override
	public boolean onMessage10(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			// Apply random backoff to the thread.
			thread.setDelayMillis((new Random()).nextInt(backoffMillis));
			// The thread sleeps this delay at the top of its next attempt, before resending its
			// request.
			backoffMillis = Math.min(2*backoffMillis, 600000);  // maximum 10m.
			
			return delegate.onAttempt(thread, /*code*/ 0);
		}
	}

	@Override
	public boolean onProgress(HolePunchThread thread, int millisTimeout, int failedAttempts, int consecutiveTimeouts, double successRatio) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			// Double the timeout millis, up to 2 minutes.
			thread.setTimeoutMillis(Math.min(2*millisTimeout, 120000));
			
			// The thread resets consecutiveTimeouts whenever any reply arrives, so only six
			// timeouts in a row end the attempt.
			if (consecutiveTimeouts >= 6) {
				delegate.onGiveUp(thread);
				return false;
			}
				
			
			return true;
		}
	}
	
	@Override
	public boolean onWait(HolePunchThread thread, long millis) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			// The wait length is not passed on. If onRetry returns true, the thread waits that
			// long itself, resending its waiting message.
			return delegate.onRetry(thread);
		}
	}

	@Override
	public boolean onMessage11(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			return delegate.onAttempt(thread, /*code*/ 1);
		}
	}

	@Override
	public boolean onMessage12(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			return delegate.onAttempt(thread, /*code*/ 2);
		}
	}

	@Override
	public boolean onMessage13(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			// Wait 20s before the next attempt.
			thread.setDelayMillis(20000);
			
			return delegate.onAttempt(thread, /*code*/ 3);
		}
	}

	@Override
	public boolean onMessage14(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			return delegate.onAttempt(thread, /*code*/ 4);
		}
	}

	@Override
	public boolean onMessage15(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			return delegate.onAttempt(thread, /*code*/ 5);
		}
	}

	@Override
	public boolean onMessage16(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			return delegate.onAttempt(thread, /*code*/ 6);
		}
	}

	@Override
	public boolean onMessage17(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			return delegate.onAttempt(thread, /*code*/ 7);
		}
	}

	@Override
	public boolean onMessage18(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			return delegate.onAttempt(thread, /*code*/ 8);
		}
	}

	@Override
	public boolean onMessage30(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
			return false;
		}
		else {
			return delegate.onAttempt(thread, /*code*/ 9);
		}
	}
	
	@Override
	public void onGiveUp(HolePunchThread thread) {
		if (thread != owner || cancelled) {
			thread.cancel();
		}
		else {
			delegate.onGiveUp(thread);
		}
	}
}
