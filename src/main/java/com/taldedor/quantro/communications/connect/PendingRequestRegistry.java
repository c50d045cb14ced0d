package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.LobbySession;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Manages pending requests to exchange identities with peers,
 * grouped by session nonce.  Each group is processed by its
 * own worker thread.
 */
public class PendingRequestRegistry {
	
	/**
	 * One registry per session nonce, shared across the process and created on demand. Lookup
	 * relies on Nonce's equals and hashCode.
	 */
	private static Hashtable pending = new Hashtable();
	/**
	 * Guarded by the class lock, so IDs are unique across all sessions in this process.
	 */
	private static long nextRequestId = 0;
	
	/**
	 * Attempts to initiate an exchange with the specified peer.
	 * 
	 * Returns a unique request ID, which may be retained until
	 * the request is accepted / refused or should be canceled.
	 */
	public static synchronized long startRequest(PeerInfo peer) {
		Nonce id = peer.getSessionNonce();
		
		// Find an existing registry
		PendingRequestRegistry registry = 
			(PendingRequestRegistry) pending.get(id);
		if (registry == null) {
			registry = new PendingRequestRegistry();
			pending.put(id, registry);
		}
		
		// Request is created, but not yet added to the list
		ExchangeWorker worker = registry.worker;
		PeerHandle request= new PeerHandle(peer, nextRequestId++);
		
		// Synchronizing on the worker keeps it from quitting while
		// we add the request.
		boolean added = false;
		// Adding under the worker's lock stops the worker from ceasing to accept between the check
		// and the add.
		if (worker != null) {
			synchronized(worker) {
				if (worker.accepting) {
					registry.requests.add(request);
					added = true;
				}
			} // end synchronized(worker)
		}
		
		// The request is queued before the new worker starts, so the worker sees it from its first
		// pass. This also replaces a worker that has stopped accepting.
		if (!added) {
			// No worker is accepting.  Make a new one.
			registry.requests.add(request);
			
			worker = new ExchangeWorker(registry);
			registry.worker = worker;
			registry.worker.start();
		}
		
		return request.getId();
	}
	
	/**
	 * Attempts to cancel the request identified by the given peer
	 * and request ID, as returned by startRequest().
	 */
	public static synchronized void cancelRequest(PeerInfo peer, long requestId) {
		
		Nonce id = peer.getSessionNonce();
		PendingRequestRegistry registry =
			(PendingRequestRegistry) pending.get(id);
		
		if (registry == null) {
			// Nothing pending for this session.
			return;
		}
		else {
			// Make a brief attempt to synchronize with the Worker
			ExchangeWorker worker = registry.worker;
			if (worker != null) {
				synchronized(worker) {
					if (worker.accepting) {
						// Find the indicated peer handle
						for (int i = 0; i < registry.requests.size(); i++) {
							PeerHandle handle = (PeerHandle) registry.requests.get(i);
							// The peer is matched by identity, not equals. An unknown ID leaves
							// the list unchanged.
							if (handle.getPeer() == peer && handle.getId() == requestId) {
								registry.requests.remove(i);
								break;
							}
						}
						return;
					}
				}
			}
			
			// if we got here, we should look for the indicated PeerHandle
			// and delete it if possible
			for (int i = 0; i < registry.requests.size(); i++) {
				// Reached when no worker exists or it has stopped accepting. Removal then happens
				// without the worker's lock.
				PeerHandle handle = (PeerHandle) registry.requests.get(i);
				if (handle.getPeer() == peer && handle.getId() == requestId) {
					registry.requests.remove(i);
					break;
				}
			}
		}
	}
	
	
	// Pending items
	ArrayList requests;
	// The current worker, which processes the pending requests.  If it is
	// no longer accepting, a new worker is made.
	private ExchangeWorker worker;
	
	// Our current lobby session, if any.
	LobbySession lobby;
	
	// The label of the current session.
	String label;
	
	
	
	
	private PendingRequestRegistry() {
		requests = new ArrayList();
		worker = null;
		
		lobby = null;
		label = null;
	}
}
