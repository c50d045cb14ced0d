package com.taldedor.quantro.communications.connect;

/**
 * A PeerListener that approves every step of a peer connection and acts on none; the
 * connection's outcome reaches the observer of the connection instead.
 */
public class ApprovingPeerListener implements PeerListener {
	public void onOpen(PeerConnection peer) {}
	public boolean confirmReason(PeerConnection peer, int reason) { return true; }
	public boolean confirmSelection(PeerConnection peer, int size, int color) { return true; }
	public void onClose(PeerConnection peer) {}
	public boolean confirmMode(PeerConnection peer, int mode) { return true; }
	public void onReady(PeerConnection peer) {}
	public void onFailure(PeerConnection peer) {}
	public void onJoin(PeerConnection peer) {}
	public void onLeave(PeerConnection peer) {}
	public void onAccept(PeerConnection peer) {}
}
