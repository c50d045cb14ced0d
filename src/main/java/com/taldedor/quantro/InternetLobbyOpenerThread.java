package com.taldedor.quantro;

import android.os.PowerManager;
import android.util.Log;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.LobbyOpener;
import com.taldedor.quantro.lobby.LobbyWorkOrder;
import com.taldedor.quantro.lobby.MutableInternetLobby;

/**
 * Thread which holds a wakelock, runs the LobbyOpener actions
 * (including polling), and displays the "Working" dialog box.
 * 
 *
 */
class InternetLobbyOpenerThread extends Thread {

	// =====		FIELDS			=========================================				[[

	final NewInternetLobbyActivity activity;
	
	String host;
	String passphrase;
	int mode;
	int maxPlayers;
	String key;
	
	/**
	 * Null on a first attempt. It is set only through the retry constructor.
	 */
	Nonce nonce;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	InternetLobbyOpenerThread(NewInternetLobbyActivity activity,
							   Nonce retryNonce,
							   String host, String passphrase,
							   int mode, int maxPlayers,
							   String key) {
		super();
		
		this.activity = activity;
		
		this.host = host;
		this.passphrase = passphrase;
		this.mode = mode;
		this.maxPlayers = maxPlayers;
		this.key = key;
		this.nonce = retryNonce;
	}
	
	/**
	 * First-attempt constructor. It passes a null nonce, so code 8 failures always show dialog 1.
	 */
	InternetLobbyOpenerThread(NewInternetLobbyActivity activity,
			   String host, String passphrase,
			   int mode, int maxPlayers,
			   String key) {
		
		this(activity, null, host, passphrase, mode, maxPlayers, key);
	}
	
	@Override
	public void run() {
		
		// Returns before taking the wakelock if the activity is already inactive.
		if (!activity.active) return;
		
		// Hold a wakelock while we show the working dialog, create a lobby
		// opener (using the retry nonce if there is one) and poll its work
		// order once a second until it completes or the activity goes inactive.
		PowerManager.WakeLock wl = activity.getWakeLock();
		// The finally releases the lock on every exit, including the return after confirm and any
		// thrown exception.
		try
		{
			Log.d("NewInternetLobbyActivity", "acquiring lock...");
			wl.acquire();
			Log.d("NewInternetLobbyActivity", "lock acquired...");
			
			// Dialog 0 stays up until one of the branches below dismisses it.
			activity.dialogManager.showDialog(0);
			
			Log.d("NewInternetLobbyActivity", "new opener...");
			final LobbyOpener opener = new LobbyOpener();
			
			// Mode 0 makes the lobby public and mode 2 private; any other value sets neither.
			opener.setHost(host)
				.setName(host)
				.setDescription("")
				.setPassphrase(passphrase)
				.setKey(key)
				.setPublic(mode == 0)
				.setPrivate(mode == 2)
				.setMaxPlayers(maxPlayers);
			
			if (nonce != null)
				opener.setNonce(nonce);
			
			Log.d("NewInternetLobbyActivity", "new work order...");
			LobbyWorkOrder order = opener.createWorkOrder();
			
			// The activity may have gone inactive while the order was being created. Then the
			// dialog closes and no error is shown.
			if (!activity.active) {
				activity.dialogManager.dismissDialog(0);
			} 
			else if (order == null) {
				// Something went wrong.
				activity.dialogManager.dismissDialog(0);
				// Error and code are stored before dialog 1 is shown.
				activity.openError = opener.getError();
				activity.openErrorCode = opener.getErrorCode();
				activity.dialogManager.showDialog(1);
			}
			else {
				
				Log.d("NewInternetLobbyActivity", "performing work...");
				
				// Keep checking the work order until we're done.
				do {
					// Checked before waiting, so an order that is already complete is confirmed
					// with no delay.
					if (order.isValid()) {
						Log.d("NewInternetLobbyActivity", "confirming work...");
						MutableInternetLobby rtv = opener.confirm(order);
						
						if (rtv == null) {
							// Something went wrong.
							activity.dialogManager.dismissDialog(0);
							activity.openError = opener.getError();
							activity.openErrorCode = opener.getErrorCode();
							
							// If this was a retry with a nonce and the error code is 8,
							// then we allow a reconnection-retry.  Otherwise,
							// we stick with the standard error reporting.
							if (nonce != null && activity.openErrorCode == 8) {
								// Only a retry that carries a nonce can reach dialog 2. Any other
								// failure falls back to dialog 1.
								activity.dialogManager.showDialog(2);
							}
							else {
								activity.dialogManager.showDialog(1);
							}
						}
						else {
							// We are now joining the Lobby
							activity.dialogManager.dismissDialog(0);
							// Dialog 0 is dismissed before joining.
							activity.joinLobby(rtv);
						}
						
						// Regardless of success or failure, we are done.
						return;
					}
					
					// Else, wait a second and then check again
					order.waitFor(1000L);
				}
				while (activity.active);
				
				// By now, the waiting activity has gone inactive.
				activity.dialogManager.dismissDialog(0);
			}
		} finally {
			wl.release();
		}
	}
	
	
	// =====		END METHODS			=========================================				]]
}
