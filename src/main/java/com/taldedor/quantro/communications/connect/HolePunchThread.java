package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.RequestMessage;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.utils.HolePunchUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Random;

/**
 * Binds a UDP channel, sends requests to the matchmaker and relays its replies to the delegate.
 * This goes on until peer information arrives, the delegate stops it, or an error occurs. A
 * channel handed to the delegate is not closed here.
 */
public class HolePunchThread extends Thread {

	HolePunchDelegate delegate;
	
	byte packetType;
	Nonce nonce;
	String roomName;
	
	Nonce hostNonce;
	SocketAddress matchmakerAddress;
	int localPort;
	
	String userId;
	int sequence;
	String sessionId;
	
	int timeoutMillis;
	long retryIntervalMillis;
	long delayMillis;
	
	int failedAttempts;
	int consecutiveTimeouts;
	int sentCount;
	
	boolean running;
	boolean started;
	
	ByteBuffer buffer;
	
	public HolePunchThread(HolePunchListener delegate,
			byte packetType,
			Nonce nonce,
			String roomName,
			Nonce hostNonce,
			SocketAddress matchmakerAddress,
			int localPort,
			String userId,
			int sequence) {
		
		// Wrap the listener with logic for checking ownership and listening for cancellations.
		this.delegate = new HolePunchDelegateWrapper(this, delegate);
		
		this.packetType = packetType;
		this.nonce = nonce;
		this.roomName = roomName;
		
		this.hostNonce = hostNonce;
		this.matchmakerAddress = matchmakerAddress;
		// A non-positive port is replaced by a random one from 52000 to 52999.
		this.localPort = (localPort > 0 ? localPort : (52000 + new Random().nextInt(1000)));
		
		this.userId = userId;
		this.sequence = sequence;
		
		// Validate required arguments.
		if (this.delegate == null) {
			throw new NullPointerException("Can't give a 'null' delegate!");
		}
		if (this.nonce == null) {
			throw new NullPointerException("Can't give a 'null' nonce!");
		}
		if (this.matchmakerAddress == null) {
			throw new NullPointerException("Can't give a 'null' matchmaker address!");
		}
		if (this.userId == null) {
			throw new NullPointerException("Can't give a 'null' user ID!");
		}
		
		// Each thread gets a fresh session ID. A reply must carry both this ID and userId to be
		// accepted.
		this.sessionId = new Nonce().toString();
		this.timeoutMillis = 10000;
		this.retryIntervalMillis = 20000;
		this.delayMillis = 0;
		this.failedAttempts = 0;
		this.consecutiveTimeouts = 0;
		this.sentCount = 0;
		this.running = true;
		this.started = false;
		
		// Reasonable defaults
		setTimeoutMillis(1000);
		// These override the field values above. The first attempt waits 1000 ms, and resends
		// while waiting come every 20000 ms.
		setRetryIntervalMillis(20000);
		
	}
	
	/**
	 * Waits for a message from the matchmaker addressed to us, or timeout.  Returns
	 * true if such a message was received into incomingMessage, false if not.
	 * 
	 * @param key The SelectionKey registered for reading; key.channel() must be a DatagramChannel.
	 * @param timeoutMillis The timeout in milliseconds.  Non-positive values time out immediately.
	 * @param outgoingMessage If non-null, this message is sent to the matchmaker every
	 * 		retryIntervalMillis while waiting.  It should never be the same object as incomingMessage.
	 * 
	 * @return Whether a message for us was received.  An IO error notifies the delegate,
	 * 		stops the thread and returns false.
	 */
	private boolean awaitReply(SelectionKey key, RequestMessage incomingMessage, int timeoutMillis, RequestMessage outgoingMessage) {
		// Polls with selectNow and 5 ms sleeps until the deadline passes.
		long start = System.currentTimeMillis();
		long lastSent = start;
		
		while (System.currentTimeMillis() - start < timeoutMillis) {
			
			// Compute remaining time
			int timeout = timeoutMillis - (int) (System.currentTimeMillis() - start);
			
			if (timeout <= 0) return false;
			
			// If at least retryIntervalMillis have passed since lastSent, resend outgoingMessage.
			if (outgoingMessage != null) {
				// Resends once retryIntervalMillis has passed since the last send. lastSent starts
				// at the call time, so the first resend comes a full interval in.
				long timeLeft = retryIntervalMillis - (System.currentTimeMillis() - lastSent);
				
				if (timeLeft <= 0) {
					try {
						// Clearing before the write and flipping before the send make the datagram
						// span exactly the written bytes.
						buffer.clear();
						outgoingMessage.writeTo(buffer);
						buffer.flip();
						((DatagramChannel)key.channel()).send(buffer, matchmakerAddress);
					}
					catch (IOException e) { /* do nothing */ }
					
					// A failed send still resets lastSent, so the next try waits another full
					// interval.
					lastSent = System.currentTimeMillis();
				}
		
				timeout = Math.min(timeout, (int) (retryIntervalMillis - (System.currentTimeMillis() - lastSent)));
			}
			
			// See if we have a message waiting for us.
			try {
				SocketAddress from = null;
				key.selector().selectNow();
				for (Iterator<SelectionKey> it = key.selector().selectedKeys().iterator(); it.hasNext(); ) {
					it.next();
					
					// read into the buffer.
					buffer.clear();
					from = ((DatagramChannel)key.channel()).receive(buffer);
					buffer.flip();
					
					it.remove();
				}
				
				if (from == null) {
					// nothing yet; make sure we've not timed out, then pause briefly.
					if (System.currentTimeMillis() - start >= timeoutMillis)
						return false;
					try {
						Thread.sleep(5);
					}
					catch (InterruptedException e) {
						return false;
					}
					if (System.currentTimeMillis() - start >= timeoutMillis)
						return false;
				}
				else {
					// we have a message.  use it if it came from the matchmaker.
					if ( ((InetSocketAddress)from).getAddress().equals( ((InetSocketAddress)matchmakerAddress).getAddress() ) ) {
						try {
							incomingMessage.prepare();
							// A datagram that cannot be parsed is printed and skipped, and waiting
							// continues.
							incomingMessage.readFrom(buffer);
							
							// If it's a proper message addressed to us, return true.  Else,
							// continue iterating.
							switch (incomingMessage.getKind()) {
								// Only these kinds are accepted, and only when userId and
								// sessionId both match ours. Anything else is dropped and waiting
								// continues.
								case 0:
								case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18:
								case 30:
								case 50:
								case 100:
								case 102:
									
									if ( ! (userId.equals(incomingMessage.getUserId()) && sessionId.equals(incomingMessage.getRequestId())) ) {
										// not for us.  Drop it.
										break;
									}
									
									// we have it!
									return true;
							
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			catch (SocketTimeoutException e) {
				// Ensure that we've actually exhausted the time, then return false.
				if (System.currentTimeMillis() - start >= timeoutMillis)
					return false;
			}
			catch (IOException e) {
				// We can't recover from this; notify the delegate.
				delegate.onGiveUp(this);
				
				// this halts the running of the thread.
				running = false;
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Clears running and interrupts any sleep; the loops exit at their next check.
	 */
	public void cancel() {
		running = false;
		try {
			interrupt();
		}
		catch (Exception e) {
			// no biggie
		}
	}
	
	public void setTimeoutMillis(int millis) {
		timeoutMillis = millis;
	}
	
	public void setRetryIntervalMillis(long millis) {
		retryIntervalMillis = millis;
	}
	
	public void setDelayMillis(long millis) {
		this.delayMillis = millis;
	}
	
	@Override
	public void run() {
		started = true;
		
		// Messages for our outgoing requests, incoming replies, and the
		// message resent while waiting.
		RequestMessage outgoingMessage = new RequestMessage();
		RequestMessage incomingMessage = new RequestMessage();
		RequestMessage incomingOutgoingMessage = new RequestMessage();
		incomingOutgoingMessage.initialize();
		
		// Start up selector and bind a channel to the specified port.
		Selector selector = null;
		DatagramChannel channel = null;
		SelectionKey key;
		try {
			int localPortArgument = (localPort > 0 ? localPort : 0);  // Java wildcard binds using 0.
			InetSocketAddress localSocketAddress = new InetSocketAddress(localPortArgument);
			channel = DatagramChannel.open();
			channel.socket().bind(localSocketAddress);
			channel.configureBlocking(false);
			selector = Selector.open();
			// Non-blocking mode must be set before the channel can be registered with a selector.
			key = channel.register(selector, SelectionKey.OP_READ);
			
		}
		catch (IOException e) {
			e.printStackTrace();
			// We couldn't bind.
			if (selector != null) try { selector.close(); } catch (IOException e2) {}
			if (channel != null) try { channel.close(); } catch (IOException e2) {}
			delegate.onBindFailed(this, localPort);
			running = false;
			return;
		}
		
		// Create the buffer we'll use.
		buffer = ByteBuffer.allocate(2048);
		
		// Send requests to the matchmaker and handle its replies until we connect,
		// give up or are canceled.  The channel is closed at the end unless it was
		// handed to the delegate.
		boolean closeCondition = true;
		while (running) {
			
			// Step 1: Sleep any requested delay.
			try {
				// delayMillis is set by the delegate between attempts and applies once. An
				// interrupt skips whatever remains of it.
				if (delayMillis > 0) Thread.sleep(delayMillis);
				delayMillis = 0;
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				
				if (!running) break;
			}
			
			// Step 2: Send our request to the matchmaker.
			try {
				// update the local address
				InetSocketAddress localAddress = (InetSocketAddress) HolePunchUtils.getLocalSocketAddress(channel.socket().getLocalPort());
				// The request is rebuilt on each attempt with the current local address.
				outgoingMessage.setRequest(packetType, nonce, userId, sessionId, localAddress, roomName, hostNonce, sequence);
				
				buffer.clear();
				outgoingMessage.writeTo(buffer);
				
				buffer.flip();
				channel.send(buffer, matchmakerAddress);
				// Counted only after a successful send, so sentCount is at least 1 when
				// ratioSuccess divides by it below.
				sentCount++;
			}
			catch (Exception e) {
				e.printStackTrace();
				
				// We'll have to give this one up.
				delegate.onGiveUp(this);
				running = false;
				break;
			}
			
			// Step 3: Await a reply from the matchmaker and handle it.
			long startTimeMillis = System.currentTimeMillis();
			long waitTimeMillis = 0;
			while (running) {
				
				// how much time we have to get input
				int dTimeout = (int) (timeoutMillis - (System.currentTimeMillis() - startTimeMillis));
				
				// Do the read.
				boolean timeout = false;
				try { timeout = !awaitReply(key, incomingMessage, dTimeout, null);  }
				catch (Exception e) {
					e.printStackTrace();
					running = false;
					break;
				}
				
				// An I/O error has already given up and stopped the thread.
				if (timeout && !running)
					break;
				
				if (timeout) {
					failedAttempts++;
					consecutiveTimeouts++;
					// For example, 4 sent and 1 failed gives 0.75. The delegate decides whether to
					// try again, and either way this attempt ends.
					double ratioSuccess = (double)(sentCount - failedAttempts) / sentCount;
					running = delegate.onProgress(this, timeoutMillis, failedAttempts, consecutiveTimeouts, ratioSuccess);
					break;
				}
				
				// NOT A timeout - we have a message.  This resets our
				// consecutive timeout count, though not our failed attempt count.
				consecutiveTimeouts = 0;
				
				// Whether to stop listening and go on to the next attempt.
				boolean retry = true;
				
				// switch on the message
				switch (incomingMessage.getKind()) {
					
					case 0: { // wait
						// For kind 0 the timestamp holds the wait length in ms. The wait itself is
						// carried out after this loop.
						waitTimeMillis = incomingMessage.getTimestamp();
						
						// Notify of the wait.
						running = delegate.onWait(this, waitTimeMillis);
						break;
					}
					
					case 10:
						running = delegate.onMessage10(this);
						break;
							
					case 11:
						running = delegate.onMessage11(this);
						break;
							
					case 12:
						running = delegate.onMessage12(this);
						break;
							
					case 13:
						running = delegate.onMessage13(this);
						break;
							
					case 14:
						running = delegate.onMessage14(this);
						break;
							
					case 15:
						running = delegate.onMessage15(this);
						break;
							
					case 16:
						running = delegate.onMessage16(this);
						break;
						
					case 17:
						running = delegate.onMessage17(this);
						break;
							
					case 18:
						running = delegate.onMessage18(this);
						break;
							
					case 30:
						running = delegate.onMessage30(this);
						break;
							
					case 100:
					case 102: {
						// Peer info!
						SocketAddress[] addresses = new SocketAddress[incomingMessage.getAddressCount()];
						for (int i = 0; i < addresses.length; i++)
							addresses[i] = incomingMessage.getAddress(i);
						
						SocketAddress[] otherAddresses = new SocketAddress[incomingMessage.getOtherAddressCount()];
						for (int i = 0; i < otherAddresses.length; i++)
							otherAddresses[i] = incomingMessage.getOtherAddress(i);
						
						// Cleared before the callback so that the channel, now the delegate's, is
						// not closed on exit.
						key.cancel();
						closeCondition = false;
						delegate.onConnected(this, incomingMessage.getUserId(), incomingMessage.getRequestId(), channel, incomingMessage.getOtherUserId(), incomingMessage.getOtherRequestId(), otherAddresses);
						running = false;
						break;
					}
					
					default:
						// Not a reply we handle; keep listening.
						retry = false;
						break;
				}
				
				// Every handled kind, including a wait, ends this listening loop, and the outer
				// loop then sends a fresh request.
				if (retry)
					break;
			}
			
		
			// Entered only after a kind 0 reply. During the wait the pre-initialized message is
			// resent to the matchmaker every retryIntervalMillis.
			if (waitTimeMillis > 0 && running) {
				// Wait out the requested time, resending our waiting message,
				// until peer info arrives or the time runs out.
				long millisStart = System.currentTimeMillis();
				
				while (running) {
					
					// how much time we have to get input
					int dTimeout = (int) (waitTimeMillis - (System.currentTimeMillis() - millisStart));
					// Try to read; write if we can.
					boolean received = awaitReply(key, incomingMessage, dTimeout, incomingOutgoingMessage);
					
					if (received) {
						// switch on the message
						switch (incomingMessage.getKind()) {
							case 100:
							case 102: {
								// Peer info!
								SocketAddress[] addresses = new SocketAddress[incomingMessage.getAddressCount()];
								for (int i = 0; i < addresses.length; i++)
									addresses[i] = incomingMessage.getAddress(i);
								
								SocketAddress[] otherAddresses = new SocketAddress[incomingMessage.getOtherAddressCount()];
								for (int i = 0; i < otherAddresses.length; i++)
									otherAddresses[i] = incomingMessage.getOtherAddress(i);
								
								// Notify and signify that we won't be closing the channel.
								key.cancel();
								closeCondition = false;
								
								delegate.onConnected(this, incomingMessage.getUserId(), incomingMessage.getRequestId(), channel, incomingMessage.getOtherUserId(), incomingMessage.getOtherRequestId(), otherAddresses);
								
								// we're out of here.
								running = false;
								break;
							}
							
							// This continue resumes the while loop, not the switch, so other kinds
							// keep the wait going with the time that remains.
							default:
								// Anything else: keep waiting.
								continue;
						}
						
						break;
					}
					else {
						// we timed out before receiving a relevant message.
						break;
					}
				}
			}
		}
		
		// in one way or another, we're done.
		try { selector.close(); } catch (IOException e) {}
		if (closeCondition) {
			// clean up.
			try { channel.close(); } catch (IOException e) {}
		}
	}
}
