package com.taldedor.quantro.view.lobby;

import android.widget.ListView;

/**
 * Notifies the list-update listener, then pushes currentLobby and slot colours into each visible
 * row and notifies the adapter. Does nothing while currentLobby is null.
 */
class LobbyListRefresher implements Runnable {
	
	final LobbyPanel lobby;
	
	LobbyListRefresher(LobbyPanel lobby) {
		this.lobby = lobby;
	}
	
	@Override
	public void run() {
		if (lobby.currentLobby != null) {
			
			if (lobby.listUpdateListener != null) lobby.listUpdateListener.onListUpdate();
			
			// Remove any pending runs of this task.
			lobby.handler.removeCallbacks(this);
			
			// Tell the list to refresh its entries, and notify everything that
			// the adapter's visual contents have changed.
			ListView ri_list = (ListView)lobby.views[11];
			if (ri_list != null) {
				// This is a little heavy handed, but the info needs to
				// be pushed to every list entry.
				for (int i = 0; i < ri_list.getChildCount(); i++) {
					lobby.playerListAdapter.setLobby(ri_list.getChildAt(i), lobby.currentLobby);
					lobby.playerListAdapter.refreshView(ri_list.getChildAt(i));
					// playerColors must hold at least getMaxPlayers() entries.
					for (int p = 0; p < lobby.currentLobby.getMaxPlayers(); p++)
						lobby.playerListAdapter.setPlayerColor(ri_list.getChildAt(i), p, lobby.playerColors[p]);
				}
				
				lobby.playerListAdapter.notifyDataSetChanged();
			}
		}
	}
}
