package com.taldedor.quantro.view.lobby;

/*
 * Runnable that asks an InternetLobbyManagerStripView to refresh its lobby list.
 */

class InternetLobbyRefreshTask3 implements Runnable {
	
	final InternetLobbyManagerStripView view;
	
	/**
	 * The view whose lobby list run() refreshes each time it runs.
	 */
	InternetLobbyRefreshTask3(InternetLobbyManagerStripView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.refreshLobbyList();
	}

}
