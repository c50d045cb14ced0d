/*
 * Declares the contract every connection follows: identity accessors, an observer hook,
 * activate/deactivate and connect/disconnect lifecycle calls, and message send and receive. The
 * two concrete helpers derive their answers solely from getState, so they rely on subclasses
 * reporting the shared state numbers.
 */
package com.taldedor.quantro.communications.connection;

import com.taldedor.quantro.communications.Message2;
import com.taldedor.quantro.communications.nonce.Nonce;

import java.net.SocketAddress;

public abstract class AbstractConnection {

	public abstract String getDisplayName();
	public abstract SocketAddress getRemoteAddress();
	public abstract Nonce getPersonalNonce();
	
	
	public abstract void setObserver(CommunicationsDelegate delegate);
	public abstract boolean isActive();
	public abstract void activate();
	public abstract void deactivate();
	public abstract int getState();
	public abstract void connect();
	public abstract void disconnect();
	public synchronized boolean isConnected() {
		// 3 is the connected state.
		return getState() == 3;
	}
	public synchronized boolean isBusy() {
		int state = getState();
		// Idle (0) and disconnected (4) connections are not busy.
		return state != 0
				&& state != 4;
	}
	
	public abstract boolean sendMessage(Message2 message);
	public abstract Message2 getMessage();
}
