package com.taldedor.quantro.lobby;

import android.content.Context;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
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
		LobbyFinderThread thread = finderThread;
		if ( thread != null && thread.running && thread.isAlive() ) {
			// Probes go only to a thread that is flagged running and still alive; otherwise false.
			return thread.probe(socketAddress);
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
	final synchronized void putLobby(LobbyDescription description) {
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

	
	
	final synchronized void removeLobby(LobbyDescription description) {
		String key = description.getKey();
		
		if ( lobbies.containsKey(key) ) {
			lobbies.remove(key);
			
			// The listener gets only the key, and only if the lobby was in the table.
			if (listener != null) listener.lobbyRemoved(key);
		}
		
	}
	
	
	/*
	 * LobbyDescription
	 * 
	 * public class representing details for a lobby found by the LobbyFinder.
	 */
	public static class LobbyDescription implements Serializable {
	
		private static final long serialVersionUID = 3297728816506473402L;
	
		// The lobby's advertised Nonce; used for uniqueness across different instantiations.
		private Nonce lobbyNonce;
	
		// The lobby's advertised name.
		private String lobbyName;
	
		// The lobby's start time, computed from its advertised age.
		private long millisStarted;
	
		// The lobby's advertised number of connected clients.
		private int numPeople;
	
		// The lobby's advertised maximum number of connected clients.
		private int maxPeople;
	
		// The lobby's network address, used for connecting.
		SocketAddress socketAddress;
	
		// The last time this LobbyDescription was updated.
		private long lastUpdate;
	
		/**
		 * Fields are copied by reference, so the nonce and address objects are shared with other.
		 */
		public LobbyDescription(LobbyDescription other) {
			lobbyNonce = other.lobbyNonce;
			lobbyName = other.lobbyName;
			millisStarted = other.millisStarted;
			numPeople = other.numPeople;
			maxPeople = other.maxPeople;
			socketAddress = other.socketAddress;
		
			// copy the 'lastUpdate'
			lastUpdate = other.lastUpdate;
		}
	
		public LobbyDescription(SocketAddress socketAddress, Nonce nonce, String name, long ageMillis, int numPeople, int maxPeople) {
			lobbyNonce = nonce;
			lobbyName = name;
			// Start time is derived from the advertised age: now 100000 and age 30000 give 70000, and
			// getAgeMillis keeps growing from there without further updates.
			millisStarted = System.currentTimeMillis() - ageMillis;
			this.numPeople = numPeople;
			this.maxPeople = maxPeople;
			this.socketAddress = socketAddress;
		
			// update the 'lastUpdate'
			lastUpdate = System.currentTimeMillis();
		}

	
		public final Nonce getLobbyNonce() {
			return lobbyNonce;
		}
	
	
	
		/**
		 * True for the same nonce with an equal or later timestamp. If other or either nonce is null,
		 * the exception is caught and false returned.
		 */
		public final boolean isUpdateOf(LobbyDescription other) {
			try {
				return lobbyNonce.matches(other.lobbyNonce) &&
					lastUpdate >= other.lastUpdate;
			
			} catch (Exception e) {
				return false;
			}
		}
	
	
	
		public final String getLobbyName() {
			return lobbyName;
		}
	
	
	
		/**
		 * Throws unless the argument is an update of this lobby; the nonce is kept and every other
		 * field is replaced.
		 */
		public final void applyUpdate(LobbyDescription updatedDescription) {
			if (!updatedDescription.isUpdateOf(this)) {
				throw new IllegalArgumentException("Must specify a description which is an update for this lobby");
			}
		
			socketAddress = updatedDescription.socketAddress;
			lobbyName = updatedDescription.lobbyName;
			millisStarted = updatedDescription.millisStarted;
			numPeople = updatedDescription.numPeople;
			maxPeople = updatedDescription.maxPeople;
			lastUpdate = updatedDescription.lastUpdate;
		}
	
	
		public final long getMillisStarted() {
			return millisStarted;
		}
	
	
	
		public final long getAgeMillis() {
			return System.currentTimeMillis() - millisStarted;
		}
	
	
	
		public final int getNumPeople() {
			return numPeople;
		}
	
	
	
		@Override
		public boolean equals(Object other) {
			try {
				return lobbyNonce.matches(((LobbyDescription) other).lobbyNonce);
			} catch (Exception e) {
				return false;
			}
		}
	
	
	
		@Override
		public int hashCode() {
			return lobbyNonce.hashCode();
		}
	
	
	
		public final int getMaxPeople() {
			return maxPeople;
		}
	
	
	
		public final SocketAddress getSocketAddress() {
			return socketAddress;
		}
	
	
	
		/**
		 * Used as the LobbyFinder table key; a null nonce throws here.
		 */
		public final String getKey() {
			return lobbyNonce.toString();
		}
	
	
	
		public final String getLobbyId() {
			return getKey();
		}
	
	
	
		/**
		 * Whether other describes the same lobby (the same nonce).
		 */
		public final boolean matches(LobbyDescription other) {
			return equals(other);
		}

	}
}
