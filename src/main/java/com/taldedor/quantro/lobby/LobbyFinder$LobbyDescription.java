package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.Serializable;
import java.net.SocketAddress;

/*
 * LobbyDescription
 * 
 * public class representing details for a lobby found by the LobbyFinder.
 */
public class LobbyFinder$LobbyDescription implements Serializable {
	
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
	public LobbyFinder$LobbyDescription(LobbyFinder$LobbyDescription other) {
		lobbyNonce = other.lobbyNonce;
		lobbyName = other.lobbyName;
		millisStarted = other.millisStarted;
		numPeople = other.numPeople;
		maxPeople = other.maxPeople;
		socketAddress = other.socketAddress;
		
		// copy the 'lastUpdate'
		lastUpdate = other.lastUpdate;
	}
	
	public LobbyFinder$LobbyDescription(SocketAddress socketAddress, Nonce nonce, String name, long ageMillis, int numPeople, int maxPeople) {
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
	public final boolean isUpdateOf(LobbyFinder$LobbyDescription other) {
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
	public final void applyUpdate(LobbyFinder$LobbyDescription updatedDescription) {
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
			return other instanceof LobbyFinder$LobbyDescription;
		} catch (Exception e) {
			return false;
		}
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

}
