package com.taldedor.quantro.view.lobby;

/*
 * Runnable that asks an InternetLobbyManagerStripView to refresh its lobby list.
 */

class InternetLobbyRefreshTask implements Runnable {
	
	/**
	 * Final, so the task always refreshes the view it was built with.
	 */
	final InternetLobbyManagerStripView view;
	
	InternetLobbyRefreshTask(InternetLobbyManagerStripView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.refreshLobbyList();
	}

}
