/*
 * Runs a scheduled strip refresh, clearing the strip's refreshScheduled flag before calling
 * refresh().
 */
package com.taldedor.quantro.view.lobby;

class StripRefreshTask implements Runnable {
	
	final WiFiLobbyManagerStripView strip;
	
	StripRefreshTask(WiFiLobbyManagerStripView strip) {
		this.strip = strip;
	}
	
	@Override
	public void run() {
		strip.refreshScheduled = false;
		strip.refresh();
	}
}
