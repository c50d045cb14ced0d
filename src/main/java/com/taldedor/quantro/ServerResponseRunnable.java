/*
 * Stores a server response code and, when run, hands it to the activity's lobby manager view via
 * setServerResponse.
 */
package com.taldedor.quantro;

class ServerResponseRunnable implements Runnable {
	
	final InternetLobbyManagerActivity activity;
	int serverResponse;
	
	ServerResponseRunnable(InternetLobbyManagerActivity a, int r) {
		activity = a;
		serverResponse = r;
	}
	
	@Override
	public void run() {
		activity.lobbyManagerView.setServerResponse( serverResponse );
	}
}
