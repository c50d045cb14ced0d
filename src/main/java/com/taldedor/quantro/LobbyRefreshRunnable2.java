package com.taldedor.quantro;

/**
 * A Runnable wrapper that only calls the activity's refreshLobbyList.
 */
class LobbyRefreshRunnable2 implements Runnable {
	final WifiLobbyManagerActivity activity;

	LobbyRefreshRunnable2(WifiLobbyManagerActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.refreshLobbyList();
	}
}
