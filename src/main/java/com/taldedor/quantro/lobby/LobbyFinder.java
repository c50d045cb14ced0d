package com.taldedor.quantro.lobby;

import android.content.Context;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

/*
 * 
 * LobbyFinder
 * 
 * This class provides a mechanism for seeking and identifying quantro
 * Lobby servers.
 * 
 * 
 */

public final class LobbyFinder {

	// class members

	int gameId;
	int port;
	Context context;
	
	int maxPacketSize;
	
	// number of milliseconds since last update before a lobby is considered expired.
	long expiryMillis;

	/**
	 * Keyed by LobbyDescription.getKey(), the lobby nonce as a string, so one entry exists per
	 * nonce.
	 */
	Hashtable lobbies;
	LobbyListener listener;
	LobbyFinderThread finderThread;
	
	
	/*
	 * Constructor
	 */
	public LobbyFinder(int gameId, int port, int maxPacketSize, Context context) {
		
		// initialize data structures
		lobbies = new Hashtable();
		listener = null;
		finderThread = null;
		
		this.context = context;
		
		this.gameId = gameId;
		this.port = port;
		this.maxPacketSize = maxPacketSize;
		
		// expiry is 12 seconds.  Remove a lobby if it hasn't been heard
		// from in said time.
		expiryMillis = 12000;
	}
	
	

	/*
	 * Start, stop
	 */
	public final boolean start() {
		
		// start a LobbyFinderThread, if one isn't already started.
		if (finderThread == null) {
			// start by clearing the list of lobbies.
			lobbies.clear();
			
			// The table was cleared just above, so listeners only hear about lobbies from this
			// run; a second start() while a thread exists returns false.
			finderThread = new LobbyFinderThread(this, this);
			finderThread.start();
			return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * Name resolution can block and runs while this object's lock is held, so putLobby and
	 * removeLobby wait for it; returns false if the name does not resolve.
	 */
	public final synchronized boolean probeHost(String address) {
		try {
			InetAddress inetAddress = InetAddress.getByName(address);
			
			// if we got this far, probe it.
			return probeAddress(inetAddress);
			
		} catch (UnknownHostException uhe) {
			// unable to resolve host
			return false;
		}
	}
	
	
	
	private synchronized boolean probeAddress(InetAddress inetAddress) {
		InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, port);
		
		// delegate the probe call
		if ( finderThread != null && finderThread.running && finderThread.isAlive() ) {
			// Probes go only to a thread that is flagged running and still alive; otherwise false.
			return finderThread.probe(socketAddress);
		}
		else {
			return false;
		}
	}
	

	
	/**
	 * Clears the running flag and waits for the thread to end; interrupts are ignored and the join
	 * retried, so this never returns while the thread lives.
	 */
	public final boolean stop() {
		
		if (finderThread != null) {
			finderThread.running = false;
			boolean joined = false;
			while(!joined)
				try {
					finderThread.join();
					joined = true;
				}
				catch (InterruptedException ie) {
					
				}
			finderThread = null;
			
			return true;
		}
		
		return false;

	}
	
	
	/*
	 * Methods allowing access to Lobbies
	 */
	public final synchronized Hashtable getLobbies() {
		// return a copy of the table.
		return (Hashtable) lobbies.clone();
	}
	
	
	/** public interface to set a callback **/
	public final synchronized void setListener(LobbyListener listener) {
		this.listener = listener;
	}
	
	/** Methods involved in updating the lobby table **/
	final synchronized void putLobby(LobbyFinder$LobbyDescription description) {
		String key = description.getKey();
		
		// see if there's already a lobby with this identifier
		if ( lobbies.containsKey(key) ) {
			// this is an update; replace the old description.
			lobbies.put(key, description);

			// Listener callbacks run with this object's lock held, on the caller's thread.
			if (listener != null) listener.lobbyUpdated(description);
		}
		
		else {
			// this is a new lobby
			lobbies.put(key, description);

			if (listener != null) listener.lobbyAdded(description);
		}
	}

	
	
	final synchronized void removeLobby(LobbyFinder$LobbyDescription description) {
		String key = description.getKey();
		
		if ( lobbies.containsKey(key) ) {
			lobbies.remove(key);
			
			// The listener gets only the key, and only if the lobby was in the table.
			if (listener != null) listener.lobbyRemoved(key);
		}
		
	}
	

}
