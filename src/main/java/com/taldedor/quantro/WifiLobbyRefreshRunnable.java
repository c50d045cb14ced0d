package com.taldedor.quantro;

/**
 * Runnable that defers a call to the lobby manager activity's refreshLobbyList until it is run.
 */
class WifiLobbyRefreshRunnable implements Runnable {
	final WifiLobbyManagerActivity activity;

	WifiLobbyRefreshRunnable(WifiLobbyManagerActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.refreshLobbyList();
	}
}
