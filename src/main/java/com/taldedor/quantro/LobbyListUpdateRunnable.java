/*
 * Takes a shallow clone of the given list when built, so later edits to that list are not seen;
 * running passes the copy, or null, to setLobbies.
 */
package com.taldedor.quantro;

import java.util.ArrayList;

class LobbyListUpdateRunnable implements Runnable {
	
	final InternetLobbyManagerActivity activity;
	ArrayList lobbies;
	
	LobbyListUpdateRunnable(InternetLobbyManagerActivity a, ArrayList l) {
		activity = a;
	
		if (l == null)
			lobbies = null;
		else
			lobbies = (ArrayList) l.clone();
	}
	
	@Override
	public void run() {
		activity.lobbyManagerView.setLobbies( lobbies );
	}
}
