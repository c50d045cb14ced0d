/*
 * Pairs a PeerInfo with a long id and an int index; the package constructor fixes index at 0.
 */
package com.taldedor.quantro.communications.connect;

class PeerHandle {

	PeerInfo peer;
	long id;
	int index;
	
	PeerHandle(PeerInfo peer, long id) {
		this.peer = peer;
		this.id = id;
		this.index = 0;
	}
	
	private PeerHandle(PeerInfo peer, long id, int index) {
		this.peer = peer;
		this.id = id;
		this.index = index;
	}
	
	final PeerInfo getPeer() { return peer; }
	final long getId() { return id; }
	final int getIndex() { return index; }
}
