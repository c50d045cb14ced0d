/*
 * Performs a UDP hole punch on its own thread. If no DatagramChannel was given, it binds one, then
 * asks HolePunchUtils.punchHole for the peer's address using nonces built from each side's name
 * and secret. It then wraps the channel in a UDP WrappedSocket keyed by 8 nonce bytes. If the
 * thread is still active and a socket was built, the listener gets onConnected. Otherwise the
 * socket or channel is released and onFailed is called.
 */
package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;
import com.taldedor.quantro.communications.wrapped.WrappedSocketFactory;
import com.taldedor.quantro.utils.HolePunchUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;

public class HolePunchThread2 extends Thread {
    
    /**
     * Checked before any work and again before reporting; when it is false, onFailed is reported.
     */
    boolean active = true;
	
	HolePunchListener2 listener;
	String localName;
	String localSecret;
	String remoteName;
	String remoteSecret;
	Nonce localNonce;
	Nonce remoteNonce;
	
	int localPort;
	SocketAddress[] peerAddresses;
	
	DatagramChannel channel;
	
	public HolePunchThread2(HolePunchListener2 listener, String localName, String localSecret, DatagramChannel channel, String remoteName, String remoteSecret, SocketAddress[] peers) {
		
		this.listener = listener;
		this.localName = localName;
		this.localSecret = localSecret;
		this.remoteName = remoteName;
		this.remoteSecret = remoteSecret;
		localNonce = Nonce.fromString(localName + "+" + localSecret, 32);
		remoteNonce = Nonce.fromString(remoteName + "+" + remoteSecret, 32);
		
		// Without a channel, one is bound to any free port.
		localPort = 0;
		
		// Copying the array means later changes to the caller's array do not change the addresses
		// punched.
		peerAddresses = new SocketAddress[peers.length];
		for (int i = 0; i < peerAddresses.length; i++) {
			peerAddresses[i] = peers[i];
		}
		
		this.channel = channel;
		
		active = true;
	}
	
    public void run() {
    	
    	WrappedSocket ws = null;
    	try {
    		// The do-while(false) lets each failing step break straight to the reporting code with
    		// ws still null.
    		do {
    			
    			if (!active) {
    				break;
    			}
    			
    			if (channel == null) {
    				SocketAddress bindAddr = new InetSocketAddress(localPort);
    				channel = DatagramChannel.open();
    				channel.socket().bind(bindAddr);
    			}
    			
    			SocketAddress addr = HolePunchUtils.punchHole(channel, localNonce, remoteNonce, peerAddresses);
    			if (addr == null) {
    				break;
    			}
    			
    			byte[] nonceBytes = new byte[8];
    			Nonce nonces[];
    			// Ordering the two nonces by compareTo makes the key independent of which side is
    			// local: the smaller nonce always supplies bytes 0-3 and the larger supplies bytes
    			// 4-7.
    			if (localNonce.compareTo(remoteNonce) < 0) {
    				nonces = new Nonce[] { localNonce, remoteNonce };
    			}
    			else {
    				nonces = new Nonce[] { remoteNonce, localNonce };
    			}
    			
    			for (int i = 0; i < 4; i++) {
    				nonceBytes[i] = nonces[0].getByte(i);
    				nonceBytes[4+i] = nonces[1].getByte(i);
    			}

    			ws = WrappedSocketFactory.createUdp(channel, addr, nonceBytes);
    		} while (false);
    	} catch (Exception e) {
    		e.printStackTrace();
    		// abort!
    		if (ws != null) {
      			try { ws.abort(); } catch (Exception ex) { }
    		}
    		else if (channel != null) {
    			try { channel.close(); } catch (IOException ex) { }
    		}
    	}
    			
    	// Success is reported only if active is still true, so a thread stopped mid-punch returns
    	// its socket to nothing.
    	if (active && ws != null) {
    		listener.onConnected(this, ws);
    	}
    	else {
    		// If some data was obtained, it is wrong: clear it.
    		if (ws != null) {
    			try { ws.abort(); } catch (Exception e) { }
    		}
    		if (channel != null) {
    			try { channel.close(); } catch (IOException ex) { }
    		}
    		
    		// TODO: some difference between being aborted ("nobody cares anymore")
    		// and actual failure
	    	try {
	    		listener.onFailed(this);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
}
