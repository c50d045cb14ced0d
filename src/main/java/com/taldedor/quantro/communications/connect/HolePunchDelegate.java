package com.taldedor.quantro.communications.connect;

import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;

/**
 * Defines the methods needed by a HolePunchThread to report progress
 * and results.  This delegate is called from the HolePunchThread's own
 * thread.
 */
public interface HolePunchDelegate {
	
	/**
	 * Notifies the delegate that the matchmaker has sent our peer's
	 * information.  The channel is handed to the delegate and the
	 * thread stops.
	 */
	public void onConnected(HolePunchThread thread,
			String localId,
			String localSessionId,
			DatagramChannel channel,
			String peerId,
			String peerSessionId,
			SocketAddress[] peerAddresses);
	
	/**
	 * Notifies us that this thread could not bind its local
	 * endpoint to the designated port.
	 */
	public void onBindFailed(HolePunchThread thread, int port);

	/**
	 * Reports a timeout while awaiting a matchmaker reply.  Return
	 * true to continue, false to stop the thread.
	 */
	public boolean onProgress(HolePunchThread thread, int attemptTimeoutMillis, int failedAttempts, int consecutiveTimeouts, double completedRatio);
	
	/**
	 * Lets us know that the Matchmaker has told us to wait the specified
	 * number of millis before we try again.
	 */
	public boolean onWait(HolePunchThread thread, long millis);
	
	/**
	 * The following methods report matchmaker messages 10 through 18 and 30.
	 * Return true to continue, false to stop the thread.
	 */
	public boolean onMessage10(HolePunchThread thread);
	/**
	 * For each of these, returning false clears the thread's running flag. The current attempt
	 * still leaves its switch before the loops exit.
	 */
	public boolean onMessage11(HolePunchThread thread);
	public boolean onMessage12(HolePunchThread thread);
	public boolean onMessage13(HolePunchThread thread);
	public boolean onMessage14(HolePunchThread thread);
	public boolean onMessage15(HolePunchThread thread);
	public boolean onMessage16(HolePunchThread thread);
	public boolean onMessage17(HolePunchThread thread);
	public boolean onMessage18(HolePunchThread thread);
	/**
	 * Message 30 is reported separately from 10 through 18 but is handled the same way in the
	 * thread.
	 */
	public boolean onMessage30(HolePunchThread thread);
	
	/**
	 * Informs the delegate that the HolePunchThread has given up.
	 */
	public void onGiveUp(HolePunchThread thread);
}
