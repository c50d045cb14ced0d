package com.taldedor.quantro.communications.connection;

import com.taldedor.quantro.communications.MessageBuilder;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;
import com.taldedor.quantro.communications.wrapped.WrappedSocketFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * A PortListener maintains a ServerSocket listening for
 * TCP connection requests on a particular port,
 * issuing Threads which verify the connections (or invalidate
 * them).
 * <p>
 * Verified connections are handed to the matching ConnectionOffer
 * registered with this listener.
 */
class PortListener extends Thread implements ResponseAcceptor {

	final ListenerRegistry registry;
	private int port;
	boolean listening;
	/**
	 * Holds ConnectionOffer objects and is guarded by this object's lock. On ties, earlier
	 * registrations win.
	 */
	ArrayList handlers;
	
	PortListener(ListenerRegistry registry, int port) {
		this.registry = registry;
		this.port = port;
		this.listening = true;
		this.handlers = new ArrayList();
	}
	
	/**
	 * Returns the first index whose offer matches all three flags exactly and whose nonces match
	 * the message where the flags require it. Returns -1 if none match.
	 */
	private int findHandler(ArrayList handlers, boolean hasLocal, boolean hasSecond, boolean closed, MessageBuilder m) {
		for (int i = 0; i < handlers.size(); i++) {
			// Select this handler, unless one or more disqualifiers is found.
			boolean select = true;
			ConnectionOffer h = (ConnectionOffer)handlers.get(i);
			if (hasLocal != h.isPublicFlag()) select = false;
			else if (hasLocal && !m.getNonce().matches(h.getLocalNonce())) select = false;
			
			if (hasSecond != h.hasPersonalNonce()) select = false;
			else if (hasSecond && !m.getSecondNonce().matches(h.getPersonalNonce())) select = false;
			if (closed != h.isClosed()) select = false;
			
			// Anything left?
			if (select) return i;
		}
		
		return -1;
	}
	
	boolean addHandler(ConnectionOffer handler) {
		synchronized (this) {
			if (!listening) return false;
			
			handlers.add(handler);
			return true;
		}
	}
	
	@Override
	public boolean accept(WrappedSocket socket, MessageBuilder m) {
		// Inform the appropriate handler of the potential Socket; if there is no
		// appropriate handler, return false.
		synchronized (this) {
			if (!listening) return false;
			
			int index = -1;
			// Use the following selection criteria:
			// public, second nonce, closed
			// private, second nonce, closed
			
			// public, no second nonce, closed
			// private, no second nonce, closed
			
			// public, no second nonce, open
			// private, no second nonce, open
			
			if (index < 0) index = findHandler(handlers, true, true, true, m);
			// The most specific offers are tried first: closed with a second nonce, then closed
			// without one, then open. Within each pair, public comes before private.
			if (index < 0) index = findHandler(handlers, false, true, true, m);
			
			if (index < 0) index = findHandler(handlers, true, false, true, m);
			if (index < 0) index = findHandler(handlers, false, false, true, m);
			if (index < 0) index = findHandler(handlers, true, false, false, m);
			if (index < 0) index = findHandler(handlers, false, false, false, m);
			
			if (index >= 0) {
				// We found a match!  OK!  It leaves the list whether it accepts, fails to set up
				// or is no longer pending: it can't take another socket.
				ConnectionOffer handler = (ConnectionOffer) handlers.remove(index);
				
				boolean success = true;
				try {
					// If tryAccept throws IllegalStateException, this is treated as a declined
					// match.
					success = handler.tryAccept(this, socket, m);
				}
				catch (IllegalStateException e) {
					index = -1;
				}
				
				// index is still pointing to the matched handler, but the
				// handler wasn't interested.
				if (!success) index = -1;
			}
			
			// Of course, return true if accepted.			
			return index != -1;
		}
	}
	
	boolean removeHandler(ConnectionOffer handler) {
		synchronized (this) {
			return handlers.remove(handler);
		}
	}
	
	@Override
	public void run() {
		// Thread object; listens at port for connection results.
		// TCP connections are accepted through a call to this.accept().
		ServerSocket serverSocket = null;
		
		// Not listening would be baaad.  Try to make sure that we're listening!!!
		if (listening) {
		synchronized (this) {
			try {
				// Backlog of 2. A null bind address binds to all local addresses.
				serverSocket = new ServerSocket(port,2,null);
				// The 100 ms accept timeout wakes the loop regularly, so it can notice when no
				// handlers remain.
				serverSocket.setSoTimeout(100);
			}
			catch (Exception e) {
				listening = false;
				try {
					// serverSocket may still be null if its constructor failed. The resulting
					// exception is swallowed.
					serverSocket.close();
				}
				catch (Exception e1) {
				}
			}
		}}
		
		while (listening) {
			try {
				// Each connection is verified on its own thread, so the accept loop keeps running
				// meanwhile.
				WrappedSocket socket = WrappedSocketFactory.createTcp(serverSocket.accept());
				IncomingConnectionThread thread = new IncomingConnectionThread(
						this, socket,
						100L, 10000L);
				thread.start();
			}
			catch (SocketTimeoutException e) {
				// Do nothing; try again
			}
			catch (IOException e) {
				// Something happened :-/  Stop listening
				synchronized (this) {
					listening = false;
					try {
						serverSocket.close();
					}
					catch (Exception e1) {
					}
				}
			}
			
			synchronized (this) {
				// After this, listening is false, so addHandler refuses and ListenerRegistry
				// starts a replacement listener.
				if (handlers.size() == 0) {
					// We have no handlers, and the lock prevents new ones from
					// being added.  Stop listening.
					listening = false;
					try {
						serverSocket.close();
					}
					catch (Exception e1) {
					}
				}
			}
		}
		
		// Ensure we successfully close the socket.  Seriously.
		try {
			serverSocket.close();
		}
		catch (Exception e) {
		}
		
		// We've stopped listening!  Eep!  Inform all pending
		// handlers that they should abort.
		synchronized (this) {
			// Every offer still waiting is cancelled, with this listener as the series.
			for (int i = 0; i < handlers.size(); i++) {
				((ConnectionOffer)handlers.get(i)).cancel(this);
			}
			
			handlers.clear();
		}
	}
	
}
