/*
 * Opens an outgoing TCP connection and hands the handshake to an InterrogationResponderThread,
 * which later calls back acceptSocket or cancel, passing itself as the series token. State starts
 * at -1, becomes 0 on activate, 1 while the handshake is pending, then 3 once a socket is taken or
 * 2 on failure. The interrogator field ties callbacks to the current attempt, so a thread that
 * disconnect has dropped gets no effect.
 */
package com.taldedor.quantro.communications.connection;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;
import com.taldedor.quantro.communications.wrapped.WrappedSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class ClientConnection extends StatefulConnection implements ConnectionRequest {

	private SocketAddress address;
	private int timeoutMs;
	private Nonce localNonce;
	private Nonce remoteNonce;
	private String label;
	
	InterrogationResponderThread interrogator;
	private boolean active;
	
	public ClientConnection(SocketAddress remoteAddress, Class type, Nonce localNonce, Nonce remoteNonce, String label) 
	throws IllegalAccessException, InstantiationException
	{
		// Uses a 1000 ms timeout for the TCP connect.
		this(remoteAddress, type, localNonce, remoteNonce, label, 1000);
	}
	
	public ClientConnection(SocketAddress remoteAddress, Class type, Nonce localNonce, Nonce remoteNonce, String label, int timeoutMs) 
	throws IllegalAccessException, InstantiationException
	{
		super();
		
		this.address = remoteAddress;
		this.timeoutMs = timeoutMs;
		this.localNonce = localNonce;
		this.remoteNonce = remoteNonce;
		this.label = label;
		
		interrogator = null;
		active = false;
		setState(-1);
		
		setConnectionClass(type, 5);
	}

	@Override
	public synchronized void activate() {
		// Calling activate twice throws rather than resetting state.
		if (active) throw new IllegalStateException("Already active");
		active = true;
		setState(0);
	}
	
	@Override
	public synchronized void cancel(Object series) {
		// Only the current interrogator may cancel a pending (1) connection,
		// which then fails (2).
		if (series == interrogator && interrogator != null && getState() == 1) {
			interrogator = null;
			setState(2);
		}
	}
	
	@Override
	public synchronized void setLabel(String label) {
		this.label = label;
	}
	
	@Override
	public synchronized boolean acceptSocket(Object series, WrappedSocket socket) {
		// We're getting a Socket because things are accepted!
		boolean success = true;
		
		if (series == interrogator && interrogator != null && getState() == 1) {
			interrogator = null;
			setState(3);
			
			try {
				instantiateConnection(socket);
			} catch (InstantiationException e) {
				e.printStackTrace();
				success = false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				success = false;
			}
			// A state of 3 is set before instantiation, so a failure here falls back to 2 and the
			// caller then aborts the socket.
			if (!success) setState(2);
		}
		else {
			// A callback from a dropped interrogator, or one arriving when not pending, is refused
			// so the thread drops its socket.
			success = false;
		}
		
		// return information about whether it was accepted
		// with the right conditions
		return success;
	}
	
	@Override
	public synchronized void deactivate() {
		if (!active) throw new IllegalStateException("Already inactive");
		int state = getState();
		// Only states outside 1, 2, 3, 5 and 6 allow deactivation, for example 0 after activate or
		// 4.
		if (state == 1 || state == 3 || state == 6 || state == 5 || state == 2) {
			throw new IllegalStateException("Connected, or at least not disconnected.");
		}
		active = false;
		setState(-1);
	}
	
	@Override
	protected synchronized void setDisplayName(String label) {
		// Do NOTHING!
		return;
	}
	
	@Override
	public synchronized boolean isActive() {
		return active;
	}
	
	@Override
	public synchronized void connect() {
		WrappedSocket socket = null;
		int state = getState();
		if (state == 1 || state == 3 || state == 6 || state == 5 || state == 2) {
			throw new IllegalStateException("Connected, or at least not disconnected.");
		}
		
		boolean success = false;;
		Socket rawSocket = null;
		
		try {
			// Open a TCP socket!
			rawSocket = new Socket();
			// A timeout or refusal raises IOException, which ends in state 2.
			rawSocket.connect(address, timeoutMs);
			socket = WrappedSocketFactory.createTcp(rawSocket);
			
			// Next, the InterrogationResponderThread handles the handshake
			setState(1);
			// The handshake gets its own 5000 ms limit, after which the thread cancels this
			// request.
			interrogator = new InterrogationResponderThread(this, socket, 5000);
			interrogator.start();
			success = true;
		}
		catch (IOException e) {
			success = false;
		}
		
		if (!success) {
			// socket is still null when the raw connect failed, so each cleanup call has its
			// exception ignored.
			try {
				socket.abort();
			}
			catch (Exception e1) {
			}
			
			try {
				rawSocket.close();
			}
			catch (Exception e) {
			}
			
			setState(2);
		}
	}
	
	@Override
	public synchronized void disconnect() {
		// A client connection isn't strongly tied to an interrogator thread.
		// We'll simply drop it and use the parent impl.
		interrogator = null;
		super.disconnect();
	}

	@Override
	public synchronized Nonce getRemoteNonce() {
		return this.remoteNonce;
	}

	@Override
	public synchronized String getLabel() {
		return label;
	}
	
	@Override
	public synchronized Nonce getLocalNonce() {
		return localNonce;
	}

	@Override
	public synchronized Nonce getPersonalNonce() {
		return null;
	}

	@Override
	public synchronized String getDisplayName() {
		return null;
	}
}
