package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.InternetLobby;

/**
 * Works through a session's pending requests, one after another, until none is left. Each runs
 * three stages, a thread each, whose listeners leave their results here: ask the match-making
 * server for the peer (HolePunchThread), punch a UDP hole to it (HolePunchThread2), then tell
 * each other who we are over the wrapped socket (IdentityExchangeThread); the peer then gets the
 * socket. A stage that fails, or a request no longer current, ends that request.
 */
class ExchangeWorker extends Thread {

	private final PendingRequestRegistry registry;

	/**
	 * Whether new requests may still be queued for this worker; guarded by its lock.
	 */
	boolean accepting = true;

	// The request being worked on, and the results of its stages.
	PeerInfo peer;
	long requestId;
	HolePunchResult holePunchResult;
	ChannelResult channelResult;
	IdentityExchangeResult identityResult;
	int failures;

	ExchangeWorker(PendingRequestRegistry registry) {
		this.registry = registry;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (true) {
			PeerHandle handle;
			synchronized (this) {
				if (registry.requests.isEmpty()) {
					accepting = false;
					return;
				}
				handle = (PeerHandle) registry.requests.remove(0);
			}
			peer = handle.getPeer();
			requestId = handle.getId();
			if (!exchange() && peer.isCurrent(requestId))
				peer.resolveStep(requestId, false, 0, 0, 0);
		}
	}

	/**
	 * Runs the stages of the current request; false if one fails.
	 */
	private boolean exchange() {
		if (!peer.isCurrent(requestId))
			return true;
		peer.dispatchEvent(requestId, 1);
		InternetLobby lobby = peer.getLobby(requestId);
		Nonce host = lobby != null ? lobby.getNonce() : peer.getGame(requestId).getNonce();

		holePunchResult = null;
		String userId = peer.getDisplayName(requestId);
		runStage(new HolePunchThread(new ExchangeHolePunchListener(this), peer.getMode(requestId),
				peer.getLocalNonce(requestId), peer.getName(requestId), host, peer.getAddress(requestId),
				peer.getPort(requestId), userId, (int) requestId));
		HolePunchResult hole = holePunchResult;
		if (hole == null || hole.type != 1)
			return false;
		if (!peer.isCurrent(requestId)) {
			hole.closeChannel();
			return true;
		}

		channelResult = null;
		runStage(new HolePunchThread2(new ExchangeResultListener(this), hole.localName, hole.localSessionId,
				hole.channel, hole.peerName, hole.peerSessionId, hole.peerAddresses));
		if (channelResult == null || channelResult.type != 0)
			return false;

		identityResult = null;
		// The exchange sends its "remote" nonce: the one the peer is to know us by.
		runStage(new IdentityExchangeThread(new IdentityResultListener(this), channelResult.channel,
				peer.getSessionNonce(), peer.getLocalNonce(requestId), userId));
		IdentityExchangeResult identity = identityResult;
		if (identity == null || identity.type != 0)
			return false;
		if (!peer.acceptConnection(requestId, identity.channel, identity.peerName, identity.nonce))
			identity.channel.abort();
		return true;
	}

	private static void runStage(Thread stage) {
		stage.start();
		try {
			stage.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
