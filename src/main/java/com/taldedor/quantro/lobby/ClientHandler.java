package com.taldedor.quantro.lobby;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taldedor.quantro.communications.connection.AbstractConnection;
import com.taldedor.quantro.lobby.messages.LobbyMessage;

/**
 * Does a LobbyClientThread's work on its looper: connects, hands the host's messages to the
 * thread, sends the player's requests, and ends when the connection is closed, lost or handed on.
 */
class ClientHandler extends Handler {

	private final LobbyClientThread thread;

	ClientHandler(LobbyClientThread thread) {
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		LobbyClientCommunications communications = thread.communications;
		LobbyClientDelegate delegate = (LobbyClientDelegate) communications.delegateRef.get();
		AbstractConnection connection = communications.connection;
		try {
			switch (msg.what) {
			case LobbyClientThread.CONNECT:
				if (!connection.isActive()) connection.activate();
				connection.connect();
				break;
			case LobbyClientThread.READY:
				LobbyMessage m;
				while ((m = (LobbyMessage) connection.getMessage()) != null)
					thread.handleMessage(m);
				break;
			case LobbyClientThread.SLOT_REQUEST:
				thread.pendingSlot = msg.arg1;
				break;
			case LobbyClientThread.STATUS_REQUEST:
				connection.sendMessage(thread.messageFactory.setAsPlayerState(communications.currentSlot, msg.arg1));
				break;
			case LobbyClientThread.VOTE:
			case LobbyClientThread.GO:
			case LobbyClientThread.CANCEL:
				// the votes and status requested; before the welcome they go out on it
				if (thread.welcomed) thread.syncLobbyState();
				break;
			case LobbyClientThread.LOBBY_NAME:
				connection.sendMessage(thread.messageFactory.setAsLobbyName((String) msg.obj));
				break;
			case LobbyClientThread.REPORT_CONNECTION:
				finish();
				connection.setObserver(null);
				if (delegate != null) delegate.onCommunicationsAttached(connection);
				break;
			case LobbyClientThread.DISCONNECT:
				finish();
				connection.disconnect();
				if (delegate != null) delegate.onLobbyFinished();
				break;
			case LobbyClientThread.FAILED:
			case LobbyClientThread.CLOSED:
			case LobbyClientThread.LOST:
			case LobbyClientThread.ERROR:
				if (thread.finished) break;
				finish();
				if (delegate != null) delegate.onConnectionEnded();
				break;
			}
		} catch (IllegalStateException e) {
			// the connection can't send now
		}
	}

	private void finish() {
		thread.finished = true;
		Looper.myLooper().quit();
	}
}
