package com.taldedor.quantro.utils;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Helpers for finding a local non-loopback address and for UDP hole punching with packets tagged
 * by a pair of nonces.
 */
public class HolePunchUtils {

	/**
	 * Returns the textual form of the first non-loopback address of any family, or null if there
	 * is none.
	 */
	public static String getLocalIpAddress() {
	    return getLocalIpAddressOfType(0);
	}
	
	public static InetAddress findLocalAddress(int type) {
		/*
	     * Find a local, non-loopback address of the given type:
	     *   0: any type (IPv4 or IPv6)
	     *   1: IPv4 only
	     *   2: IPv6 only
	     * 
	     * The returned value will be an Inet4Address or Inet6Address.
	     * Returns the first valid address found, or null if there is none.
	     */
		
		if (type < 0 || type >= 3)
			throw new IllegalArgumentException("Must specify a type from 0 to 2");
		
	    // get a valid address of the desired type.
	    try {
	        // The first match in interface enumeration order wins. A SocketException ends the
	        // search and returns null.
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	        		en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
	            		enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                // Only loopback addresses are skipped; link-local addresses can still be
	                // returned.
	                if (!inetAddress.isLoopbackAddress()) {
	                	
	                	// We have a valid address.  Check whether it
	                	// fits the desired type.
	                	if ((type == 0) ||
	                		(type == 1 && inetAddress instanceof Inet4Address) ||
	                		(type == 2 && inetAddress instanceof Inet6Address)
	                		) {
	                		return inetAddress;
	                	}
	                }
	            }
	        }
	    } catch (SocketException ex) { }
	    
	    // Couldn't find a valid one of that type.
	    return null;
	}
	
	public static SocketAddress punchHole(DatagramChannel channel, Nonce localNonce, Nonce remoteNonce, SocketAddress[] addresses) {
		
		// The default 'hole punch' style is to make 16 rounds of UDP punches, 250ms apart.
		// After the first half of those rounds, we also accept a reply from one
		// address we did not know of.
		
		int internalPunchesWanted = 16;
		// One spare slot, so at most one sender we did not list can be adopted.
		int additionalPort = 1;
		
		// 16 rounds of 250 ms last about 4 s. Unknown senders are accepted once 8 rounds, about 2
		// s, have finished.
		return punchHoleAttempts(channel, localNonce, remoteNonce, addresses, internalPunchesWanted, 250, additionalPort, internalPunchesWanted/2);
	}
	

	public static SocketAddress punchHoleAttempts(DatagramChannel channel, Nonce localNonce, Nonce remoteNonce, SocketAddress[] theseAddresses, int internalPunchesWanted, int wantEvery, int addRange, int connectAfter) {
		/*
		 * Punches toward the given addresses until one of them completes the
		 * exchange below. An internalPunchesWanted of 0 punches without limit.
		 * Returns the address to use, or null if none answered.
		 */
		
		// The number of addresses in use; up to addRange senders we did not
		// know of may be appended to the list.
		int numAddresses = theseAddresses.length;
		// The slots past the caller's addresses start empty. Only the first numAddresses entries
		// are sent to or matched.
		SocketAddress[] addresses = new SocketAddress[theseAddresses.length + addRange];
		for (int i=0; i<theseAddresses.length; i++)
			addresses[i] = theseAddresses[i];
		
    	int localNonceLength = localNonce.byteLength();
    	int remoteNonceLength = remoteNonce.byteLength();
    
    	// Buffers hold the purpose byte and the two nonces, rounded up to a power of two.
    	int sizeToSend = 2;
    	// Example: two 8-byte nonces need 17 bytes, so the buffer grows 2, 4, 8, 16, 32. Received
    	// datagrams longer than this are cut short by receive().
    	while (sizeToSend < localNonceLength + remoteNonceLength + 1)
    		sizeToSend *= 2;
    	
    	//the size to read.... should be the same for receiving.
    	int sizeToReceive = 2;
    	while (sizeToReceive < remoteNonceLength + localNonceLength + 1)
    		sizeToReceive *= 2;

    	// allocate the buffers
    	ByteBuffer sendBuffer = ByteBuffer.allocate(sizeToSend);
    	ByteBuffer receiveBuffer = ByteBuffer.allocate(sizeToReceive);
    	
    	//write in the nonces: ours first, then theirs.
    	byte[] contents = new byte[localNonceLength + remoteNonceLength];
    	int offset = localNonce.writeBytes(contents, 0);
    	remoteNonce.writeBytes(contents, offset);
    	
    	//build the send buffer; the purpose byte at position 0 is set before each send.
    	sendBuffer.position(1);
    	sendBuffer.put(contents);
    	sendBuffer.flip();

    	// Keep track of whether we successfully heard from each address.
    	boolean[] receivedPackets = new boolean[addresses.length];
    	
        // Set up the selector
    	SelectionKey key;
    	boolean punchForever;
    	int punchesRemaining;
    	Selector selector = null;
        try {
        	channel.configureBlocking(false);	// register, don't block!
        	// The channel must be non-blocking before it can be registered. It stays non-blocking
        	// after this method returns.
        	selector = Selector.open();
        	key = channel.register(selector, SelectionKey.OP_READ);	// read only
        	// A count of 0 means no limit; punchesRemaining then goes negative as rounds pass.
        	punchForever = internalPunchesWanted == 0;
        	punchesRemaining = internalPunchesWanted;
        } catch (IOException e) {
        	e.printStackTrace();
        	if (selector != null) try { selector.close(); } catch (IOException ce) {}
        	return null;
        }
    	
    	/* Hole Punch protocol works like this:
    	 * 
    	 * Every packet is [purpose byte][sender's nonce][receiver's nonce].
    	 * 
    	 * Sending, every round:
    	 * - [0xFF]: hello, to each address we have not yet heard from.
    	 * - [0xFE]: acknowledgement, to each address we have heard from.
    	 * 
    	 * On receipt, if the nonces are valid:
    	 * - [0xFF]: reply with 0xFE.
    	 * - [0xFE]: send 0xFD a few times and use this address.
    	 * - [0xFD]: use this address.
    	 */
    	
    	SocketAddress returnedAddress;
    	punching: while (true) {
    		// Each round sends one packet to every address in use, then listens for wantEvery ms.
    		if (punchForever || punchesRemaining > 0) {
    			try {
    				// send to all addresses currently in use.
    				for (int i=0; i<numAddresses; i++) {
    					if (!receivedPackets[i]) {		// send hello packet.
	    					sendBuffer.position(0);
	    					// put() advances the position, so it is reset to 0 and the purpose
	    					// byte is included in the send.
	    					sendBuffer.put((byte)0xFF).position(0);
    					} else {
    						// we heard from this one; acknowledge it.
	    					sendBuffer.position(0);
	    					sendBuffer.put((byte)0xFE).position(0);
    					}
    					// send() moves the position to the limit, which is why every send below
    					// resets it first.
    					channel.send(sendBuffer, addresses[i]);
    				}
    				
    				//Listen for wantEvery millis before we try again...
    				long t0 = System.currentTimeMillis();
    				int millis = wantEvery;
    				
    				while (millis > 0) {
    					SocketAddress source;
    					try {
    						// receive whatever has arrived; keep the last sender.
    						key.selector().selectNow();
    						source = null;
        					for (Iterator<SelectionKey> iter = key.selector().selectedKeys().iterator(); iter.hasNext(); ) {
        						iter.next();
        						receiveBuffer.clear();
								// In non-blocking mode receive() returns null when no datagram is
								// waiting.
								source = channel.receive(receiveBuffer);	//receive its port and IP address in return
								receiveBuffer.flip();
        					    iter.remove();
    						}
    					} catch (SocketTimeoutException ste) {
    						//It just means I heard from nothing.
    						millis = 0;
    						continue;
    					}
    					
    					// Nothing received: wait a bit and listen again.
    					if (source == null) {
    						Thread.sleep(5);
    						// Time left is measured from the start of the round, so handling
    						// packets uses up the listening window.
    						millis = (int) (wantEvery - (System.currentTimeMillis() - t0));
    						continue;
    					}
    					
						byte[] packet = null;
						boolean fromKnownAddress = false;
						
						for (int i=0; i<numAddresses; i++) {
							if (source.equals(addresses[i])) {
								// receipt from this sender. Process it.
								fromKnownAddress = true;
								
								// most of these should be the same length
								if (packet == null || receiveBuffer.remaining() != packet.length)
									packet = new byte[receiveBuffer.remaining()];
								// A received packet mirrors ours: the peer's nonce (our
								// remoteNonce) at offset 1, then our localNonce.
								receiveBuffer.get(packet);
					    		
								// Make sure first and second fields match.
								if (remoteNonce.matchesBytes(packet, 1) && localNonce.matchesBytes(packet, remoteNonce.byteLength() + 1)) {
									// From the next round on, this address gets acknowledgements
									// instead of hellos.
									receivedPackets[i] = true;
								
									// A hello is answered right away rather than at the next
									// round.
									if (packet[0] == (byte)0xFF) {
										// hello: acknowledge it.
										sendBuffer.position(0);
										sendBuffer.put((byte)0xFE).position(0);
					    				channel.send(sendBuffer, addresses[i]);
									} else if (packet[0] == (byte)0xFE) {
										// acknowledged: confirm a few times and use this address.
										sendBuffer.position(0);
										// Four copies, because UDP may drop datagrams and we stop
										// listening once we return.
										sendBuffer.put((byte)0xFD);
										for (int j=0; j<4; j++) {
											sendBuffer.position(0);
											channel.send(sendBuffer, addresses[i]);
										}
					            		key.cancel();
					            		returnedAddress = addresses[i];
					            		break punching;
									} else if (packet[0] == (byte)0xFD) {
										// call this one done.
				            			key.cancel();
										returnedAddress = addresses[i];
										break punching;
									}
        					    }
							}
						}
						
						// After connectAfter rounds, accept a valid packet from an
						// address we did not know of and add it to the list.
						int newNumAddresses = numAddresses;
						// Rounds done = internalPunchesWanted - punchesRemaining. Example: 16
						// wanted and 8 remaining means 8 rounds are done. With no limit the count
						// still rises as punchesRemaining goes negative.
						if (!fromKnownAddress && numAddresses < addresses.length && internalPunchesWanted - punchesRemaining >= connectAfter) {
							byte[] unknownPacket;
							if (packet != null && receiveBuffer.remaining() == packet.length)
								unknownPacket = packet;
							else
								unknownPacket = new byte[receiveBuffer.remaining()];
							receiveBuffer.get(unknownPacket);
							
							if (remoteNonce.matchesBytes(unknownPacket, 1) && localNonce.matchesBytes(unknownPacket, remoteNonce.byteLength() + 1)) {
								newNumAddresses = numAddresses + 1;
								// The sender is adopted only if both nonces match. From then on it
								// receives acknowledgements.
								addresses[numAddresses] = source;
								receivedPackets[numAddresses] = true;
								
								if (unknownPacket[0] == (byte)0xFF) {
									sendBuffer.position(0);
									sendBuffer.put((byte)0xFE).position(0);
				    				channel.send(sendBuffer, addresses[numAddresses]);
								} else if (unknownPacket[0] == (byte)0xFE) {
									sendBuffer.position(0);
									sendBuffer.put((byte)0xFD);
									for (int j=0; j<4; j++) {
										sendBuffer.position(0);
										channel.send(sendBuffer, addresses[numAddresses]);
									}
				            		key.cancel();
				            		returnedAddress = addresses[numAddresses];
				            		break punching;
								} else if (unknownPacket[0] == (byte)0xFD) {
			            			key.cancel();
									returnedAddress = addresses[numAddresses];
									break punching;
								}
							}
						}
						
						//find out how much time I have left before I have to send again...
						millis = (int) (wantEvery - (System.currentTimeMillis() - t0));
						// The new address joins the send list from the next round.
						numAddresses = newNumAddresses;
    				}
    				
    				// A round counts only after its whole listening window has passed.
    				punchesRemaining--;
    				continue;
    			} catch(Exception e) {
    				// Any failure, including an interrupt during the sleep, falls through to the
    				// fallback below.
    				if (e instanceof InterruptedException)
    					Thread.currentThread().interrupt();
    				e.printStackTrace();
    			}
    		}
    		
    		// We ran out of punches (or failed). Use any address we heard from.
			for (int i=0; i<addresses.length; i++) {
	        	// Fallback: the first address whose nonces matched, even without a completed
	        	// exchange.
	        	if (receivedPackets[i]) {
	        		returnedAddress = addresses[i];
	        		break punching;
	        	}
			}
			
    		if (key != null)
    			key.cancel();
    		returnedAddress = null;
    		break;
    	}
    	
    	try { key.selector().close(); } catch (IOException e) {}
    	return returnedAddress;
	}
	
	public static String getLocalIpAddressOfType(int type) {
		
		InetAddress theAddress = findLocalAddress(type);
		
		return theAddress == null ? null : theAddress.getHostAddress();
	}
	
	/**
	 * Prefers an IPv4 address, then any family. Returns null if neither exists.
	 */
	public static SocketAddress getLocalSocketAddress(int port) {
		
		//first try to find an ipv4 address
		InetAddress theAddress = findLocalAddress(1);
		
		//if that fails..
		if (theAddress == null) {
		
			// OK, now try to find an address of any type
			theAddress = findLocalAddress(0);
			
			// Give up.
			if (theAddress == null)
				return null;
		}
		
		return new InetSocketAddress(theAddress, port);
	}
}
