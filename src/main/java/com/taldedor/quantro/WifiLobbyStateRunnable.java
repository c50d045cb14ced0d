package com.taldedor.quantro;

/**
 * When run, swaps dialog 4 for dialog 5 only if a pending state was recorded, clearing it first so
 * a repeat run does nothing.
 */
class WifiLobbyStateRunnable implements Runnable {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyStateRunnable(WifiLobbyManagerActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		if (activity.pendingState != null) {
			activity.pendingState = null;
			activity.dialogManager.dismissDialog(4);
			activity.dialogManager.showDialog(5);
		}
	}
}
