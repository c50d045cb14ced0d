/*
 * Handler that coalesces lobby update requests and calls owner.refresh() when one fires.
 */
package com.taldedor.quantro.view.lobby;

import android.os.Handler;
import android.os.Message;

/* Internal class to respond to Lobby messages.
 */
class LobbyUpdateHandler extends Handler {
	final LobbyPanel owner;
	
	LobbyUpdateHandler(LobbyPanel owner) {
		this.owner = owner;
	}
	
	/**
	 * Removing pending messages first means only the latest requested delay takes effect.
	 */
	public void scheduleUpdate(long delay) {
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delay);
	}
	
	@Override
	public void handleMessage(Message msg) {
		owner.refresh();
	}
	
}
