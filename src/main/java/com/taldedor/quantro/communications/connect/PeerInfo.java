package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.lobby.InternetLobbyGame;

import java.net.SocketAddress;

/*
 * PeerConnection communicates with its pending request through PeerInfo.
 * Calls that act on the connection simply fail to do anything if the
 * provided id is no longer current.
 */

public interface PeerInfo {

	/**
	 * Every call here takes the request's task id; in PeerConnection the event, accept and step
	 * calls do nothing unless that id still matches the pending request.
	 */
	public void dispatchEvent(long id, int event);
	public boolean isCurrent(long id);
	public boolean acceptConnection(long id, WrappedSocket socket, String peerName, Nonce peerNonce);
	/**
	 * The return value is whether the step was approved; a false result leaves PeerConnection in
	 * status 2.
	 */
	public boolean resolveStep(long id, boolean success, int step, int result1, int result2);
	
	public InternetLobby getLobby(long id);
	public InternetLobbyGame getGame(long id);
	public Nonce getLocalNonce(long id);
	public String getPassword(long id);
	public byte getMode(long id);
	public String getDisplayName(long id);
	public String getName(long id);
	public SocketAddress getAddress(long id);
	public int getPort(long id);
	
	/**
	 * Not keyed by id: one nonce for the whole session, whatever the peer.
	 */
	public Nonce getSessionNonce();
}
