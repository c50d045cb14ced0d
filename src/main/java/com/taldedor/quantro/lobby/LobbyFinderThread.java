package com.taldedor.quantro.lobby;

/**
 * A LobbyFinder's scan: LobbyScanThread's, sending to the finder's port from any local port and
 * reporting to the finder's table.
 */
class LobbyFinderThread extends LobbyScanThread {

	private final LobbyFinder finder;

	LobbyFinderThread(LobbyFinder owner, LobbyFinder finder) {
		super(0, owner.port, 5000, owner.expiryMillis);
		this.finder = finder;
	}

	@Override
	void found(LobbyFinder.LobbyDescription description) {
		finder.putLobby(description);
	}

	@Override
	void lost(LobbyFinder.LobbyDescription description) {
		finder.removeLobby(description);
	}
}
