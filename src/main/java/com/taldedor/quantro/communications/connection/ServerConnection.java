package com.taldedor.quantro.communications.connection;

import com.taldedor.quantro.communications.MessageBuilder;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;

public class ServerConnection extends StatefulConnection implements ConnectionOffer {

	private int port;
	private boolean publicFlag;
	private boolean openFlag;
	private Nonce localNonce;
	private Nonce personalNonce;
	private String label;
	
	private boolean active;
	
	public ServerConnection(int port, Class type, Nonce localNonce, Nonce requestNonce, boolean publicFlag, boolean openFlag) 
	throws IllegalAccessException, InstantiationException 
	{
		super();
		
		this.port = port;
		this.publicFlag = publicFlag;
		this.openFlag = openFlag;
		if (localNonce == null) throw new IllegalArgumentException("Must specify a nonce");
		// An open offer accepts any second nonce, so a personal nonce would never be checked.
		if (openFlag && requestNonce != null) throw new IllegalArgumentException("Open sockets should not specify a personal nonce.");
		this.localNonce = localNonce;
		this.personalNonce = requestNonce;
		this.label = null;
		
		active = false;
		setState(-1);
		
		setConnectionClass(type, 5);
	}
	
	@Override
	public synchronized void activate() {
		if (active) throw new IllegalStateException("Already active");
		active = true;
		setState(0);
	}
	
	@Override
	public synchronized void cancel(Object series) {
		// We might abort at any time.  However, rely on PortListener for that!
		if (!active) throw new IllegalStateException("Not active!");
		// PortListener calls this while stopping, with itself as series.
		if (getState() != 1) throw new IllegalStateException("Not pending!");
		setState(2);
	}

	@Override
	public synchronized void setLabel(String label) {
		// Our label can never change.
		return;
	}
	
	@Override
	public synchronized boolean tryAccept(Object series, WrappedSocket socket, MessageBuilder m) {
		// By the time we're called, our listener should have accounted
		// for the nonce and localFlag.  What if our second nonce matches our needs?
		if (!active) throw new IllegalStateException("Not active!");
		// PortListener treats this exception as a declined match.
		if (getState() != 1) throw new IllegalStateException("Not pending!");
		
		// check... with our 'open' flag, we don't care about the second nonces; 
		// otherwise, the second nonces must match.
		boolean success = (publicFlag ? m.getNonce().matches(localNonce) : true)
						  & (openFlag ? true : (personalNonce != null ? m.getSecondNonce().matches(personalNonce) : true));
		
		if (success) {
			// On success, the client's second nonce and text replace the stored values. An open
			// offer learns its peer here, yet hasPersonalNonce stays false because openFlag is
			// set.
			personalNonce = m.getSecondNonce();
			label = m.getText();
			// The state becomes connected before instantiation. If instantiation fails, the state
			// drops to 2 and the listener is told the offer declined.
			setState(3);
			
			try {
				instantiateConnection(socket);
			} catch (Exception e) {
				setState(2);
				success = false;
			}
		}
		
		return success;
	}
	
	@Override
	public synchronized void deactivate() {
		if (!active) throw new IllegalStateException("Already inactive");
		int state = getState();
		if (state == 1 || state == 3 || state == 6 || state == 5 || state == 2) {
			throw new IllegalStateException("Connected, or at least not disconnected.");
		}
		active = false;
		setState(-1);
	}
	
	@Override
	protected synchronized void setDisplayName(String label) {
		// Records the label of the remote side.
		this.label = label;
	}
	
	@Override
	public synchronized boolean isActive() {
		return active;
	}
	
	@Override
	public synchronized void connect() {
		if (!active) throw new IllegalStateException("Not active!");
		int state = getState();
		if (state == 1 || state == 3 || state == 6 || state == 5 || state == 2) {
			throw new IllegalStateException("Connected, or at least not disconnected.");
		}
		
		// Put us into connecting mode and register with the listener for our port.
		// Nothing else changes until a PortListener hands us a Socket, if it ever does.
		setState(1);
		// Registers under this object's lock. The listener may create or reuse a PortListener for
		// the port.
		ListenerRegistry.addHandler(port, this);
	}
	
	@Override
	public synchronized void disconnect() {
		// Pending connections require special attention.  If we are
		// waiting to connect (pending), yank it from the listener registry.
		if (active && getState() == 1) {
			// Remove from 'addHandler' pool
			ListenerRegistry.removeHandler(port, this);
			// Removed from the listener first, so a later incoming connection cannot be matched to
			// this offer.
			setState(4);
		}
		else {
			// Just use the parent implementation.
			super.disconnect();
		}
	}

	@Override
	public synchronized boolean hasPersonalNonce() {
		// An open offer never reports a personal nonce, even after tryAccept stores one.
		return !openFlag && personalNonce != null;
	}

	@Override
	public synchronized boolean isClosed() {
		return !openFlag;
	}

	@Override
	public synchronized Nonce getPersonalNonce() {
		return personalNonce;
	}

	@Override
	public synchronized String getDisplayName() {
		return label;
	}

	@Override
	public synchronized boolean isPublicFlag() {
		return publicFlag;
	}

	@Override
	public synchronized Nonce getLocalNonce() {
		return localNonce;
	}
}
