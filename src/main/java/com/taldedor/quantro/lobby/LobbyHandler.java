package com.taldedor.quantro.lobby;

import android.os.Handler;
import android.os.Message;

import com.taldedor.quantro.lobby.messages.LobbyMessage;

/**
 * Does a LobbyThread's work on its looper, for a player's slot (arg1): a player joined, sent
 * messages or left (the slot is then offered again); and a launch whose countdown ended
 * (what 12, arg2 the start id) is started.
 */
class LobbyHandler extends Handler {

	static final int JOINED = 0;
	static final int MESSAGE = 1;
	static final int LEFT = 2;
	static final int LAUNCH = 12;

	private final LobbyThread thread;

	LobbyHandler(LobbyThread thread) {
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		LobbyCoordinator.Client client = thread.coordinator.clients.getClient(msg.arg1);
		try {
			switch (msg.what) {
			case JOINED:
				thread.sendLobbyState(msg.arg1, true);
				break;
			case MESSAGE:
				LobbyMessage m;
				while ((m = (LobbyMessage) client.getMessage()) != null)
					thread.handleMessage(m, msg.arg1);
				break;
			case LEFT:
				thread.removePlayer(msg.arg1);
				client.connect();
				break;
			case LAUNCH:
				thread.tryStartGame(msg.arg2);
				break;
			}
		} catch (IllegalStateException e) {
			// a player's connection went away; its LEFT follows
		}
	}
}
