package com.taldedor.quantro.communications.connect;

/*
 * PeerConnection objects maintain connection to a peer, which may either
 * be in a Lobby or Game.
 */

public interface PeerListener {
    
	public void onOpen(PeerConnection peer);		// Connection started (setting up peer).
	public boolean confirmReason(PeerConnection peer, int reason);  // Confirm a reason (e.g. password).  FALSE if there's a problem.
	/**
	 * size and color arrive as the step's two results; returning false closes the connection.
	 */
	public boolean confirmSelection(PeerConnection peer, int size, int color);	// TRUE we approve, FALSE if not.
	public void onClose(PeerConnection peer);		// Connection closed.
	
	/**
	 * mode is 0 or 1 (steps 5 and 6); returning false closes the connection.
	 */
	public boolean confirmMode(PeerConnection peer, int mode);  
	
	public void onReady(PeerConnection peer);		// "Fully open"
	public void onFailure(PeerConnection peer);
	public void onJoin(PeerConnection peer);
	public void onLeave(PeerConnection peer);
	public void onAccept(PeerConnection peer);		// peer connection accepted
 }
