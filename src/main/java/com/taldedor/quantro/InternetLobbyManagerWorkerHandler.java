package com.taldedor.quantro;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.database.LobbyDatabase;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.lobby.LobbyUrl;
import com.taldedor.quantro.lobby.exception.CommunicationErrorException;
import com.taldedor.quantro.utils.VersionCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Runs each queued lobby task on the worker thread's looper. arg2 carries the delay in ms and obj
 * carries the lobby or invitation URL. Any uncaught exception quits the looper, and no later task
 * runs.
 */
class InternetLobbyManagerWorkerHandler extends Handler {
	
	final InternetLobbyManagerWorkerThread worker;
	
	// General:
	public final static int MESSAGE_QUIT =				0;
	
	// General internet lobby tasks
	public final static int MESSAGE_REFRESH = 			1;
	
	// Offline lobby tasks
	public final static int MESSAGE_OFFLINE_LOAD =		2;
	
	// Specific Lobby tasks
	public final static int MESSAGE_LOBBY_LIST_REFRESH = 			3;
	public final static int MESSAGE_JOIN =				4;
	public final static int MESSAGE_LOBBY_CHECK =		5;
	public final static int MESSAGE_LOBBY_REMOVE =		6;
	
	public final static int MESSAGE_INVITATION =		7;
	
	/**
	 * One past the highest id. quit clears ids 0 to MESSAGE_COUNT-1, so this must stay above any
	 * new message id.
	 */
	public final static int MESSAGE_COUNT =				8;

	InternetLobbyManagerWorkerHandler(InternetLobbyManagerWorkerThread w) {
		super();
		worker = w;
	}

	@Override
	public void handleMessage(Message msg) {

		// Only the variable matching obj's type is non-null; the others stay null.
		InternetLobby lobby = (msg.obj instanceof InternetLobby ? (InternetLobby) msg.obj : null);
		ArrayList lobbies = (msg.obj instanceof ArrayList ? (ArrayList) msg.obj : null);
		String urlString = (msg.obj instanceof String ? (String) msg.obj : null);
		
		int arg1 = msg.arg1;
		int arg2 = msg.arg2;
		
		try {
			
			switch(msg.what) {  
			
			case MESSAGE_QUIT:
				// The parameter arg1 indicates whether the activity
				// should finish.
				
				worker.running = false;
				// Ends Looper.loop() in run(), so the thread finishes.
				getLooper().quit();        
				
				if (arg1 == 1) {
					worker.activity.finish();
				}
				
				return;

			case MESSAGE_REFRESH:
				worker.sleepFor(arg2);
				
				int version = worker.activity.serverVersion;							
				// -1 means no server version is known yet, and only then is it fetched. A result
				// that is still -1 means the fetch failed.
				if (version == -1) {
				
					version = VersionCheck.fetchVersionCode();
				}
				
				if (version == -1) {
					worker.activity.onVersionCheckFailed();
					return;
				}
				
				
				// Success
				
				// Communicate these to UI.
				worker.activity.onVersionCheck(version);
				
				return;
			
			case MESSAGE_OFFLINE_LOAD:
				worker.sleepFor(arg2);
				
				// 1) load offline games (if any).
				LobbyDatabase db = new LobbyDatabase(worker.activity);
				
				try {
					db.open();
				
					db.loadOffline();
				}
				catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
				finally {
					db.close();
				}
				
				return;
				
			case MESSAGE_LOBBY_LIST_REFRESH:
				// pass onto the UI thread that we are in the process of refreshing.
				worker.activity.onLobbyListRefreshStarted();
				
				// Waits one second more than asked: a delay of 500 sleeps 1500 ms.
				worker.sleepFor(arg2 + 1000);
				
				// 1) Look up the recent lobby list; if we have a version,
				// don't recheck it.
				ArrayList<InternetLobby> allLobbies = new ArrayList<InternetLobby>();
				
				// Open the lobby database and prune it with a one-week cutoff.
				LobbyDatabase lobbyDb = new LobbyDatabase(worker.activity);

				try {
					lobbyDb.open();

					Date now = new Date();
					// The cutoff is seven days back: 86400000 ms a day times 7 is 604800000 ms.
					Date cutoff = new Date(now.getTime()-(long)86400000*(long)7);

					lobbyDb.deleteBefore(cutoff);
					lobbyDb.expireBefore(cutoff);

					// Check the version of the server; if we have not already, we will
					// do this now.
					if (worker.activity.serverVersion == -1) {
						int versionCode = VersionCheck.fetchVersionCode();
						// A fetched code counts only if onVersionCheck accepts it. A failed fetch
						// (-1) also leads to the error below.
						boolean checkOK = (versionCode != -1 ? 
								worker.activity.onVersionCheck(versionCode) : true);

								if (versionCode == -1 || !checkOK) {
									Log.d("InternetLobbyManagerActivity", "Communication failure, or version code not OK.");
									throw new CommunicationErrorException().setErrorCodes(-1, -1);
								}
					}

					// If we made it this far, then we have durably communicated with
					// the server.  Pull our recent lobbies!
					// Get the list of active games
					InternetLobby.fetchLobbies(allLobbies, null, false, worker.timeout);

					// Remove from "allLobbies" games already in our database
					ArrayList<InternetLobby> dbLobbies = lobbyDb.getLobbies();

					// Fetched lobbies whose nonce matches a stored one are dropped, so each lobby
					// appears once and the stored copy is kept. j-- keeps the index on the element
					// that shifted into place.
					for (int i=0; i<dbLobbies.size(); i++) {
						Nonce nonce = dbLobbies.get(i).getNonce();

						for (int j=0; j<allLobbies.size(); j++) {
							if (nonce.matches(allLobbies.get(j).getNonce())) {
								allLobbies.remove(j--);
							}
						}
					}

					// Filter out any we have failed to join in the past: we don't
					// want to keep offering them!
					for (int i=0; i<allLobbies.size(); ) {
						// Lobbies the user removed are added to failedNonces, so they are not
						// offered again.
						if (worker.activity.failedNonces.contains(allLobbies.get(i).getNonce())) {
							allLobbies.remove(i);
						}
						else {
							i++;
						}
					}

					// Join the lists
					for (int i=0; i<allLobbies.size(); i++) {
						dbLobbies.add( allLobbies.get(i) );
					}

					// Stored lobbies come first, followed by the newly fetched ones.
					allLobbies = dbLobbies;

					// Get current states of all lobbies
					InternetLobby.refreshAll(allLobbies, worker.timeout);

					for (int i=0; i<allLobbies.size(); i++) {
						InternetLobby next = allLobbies.get(i);

						// Lobbies with status 0 or -1 are not stored.
						if (next.getStatus() == 0 ||
								next.getStatus() == -1)
							continue;

						if (lobbyDb.contains(next)) {
							lobbyDb.update(next);
						}
						else {
							lobbyDb.insert(next);
						}
					}

					// Send the lobbies.
					worker.activity.onLobbiesLoaded(allLobbies);
				}
				catch (CommunicationErrorException ex) {
					// Could not complete our server checks.
					worker.activity.onLobbyListCommunicationError();
					return;
				}
				catch (IOException ex) {
					// Could not communicate successfully
					worker.activity.onLobbyListIOError();
					return;
				}
				finally {
					// Closed on every path, including the early returns in the catches.
					lobbyDb.close();
				}
				
				return;
				
			case MESSAGE_JOIN:
				worker.sleepFor(arg2);
				
				try {
					
					if  (worker.activity.serverVersion == -1) {
						int versionCode = VersionCheck.fetchVersionCode();
						boolean versionOK = (versionCode != -1 ? 
								worker.activity.onVersionCheck(versionCode) : true);
						
						// A failed fetch or a rejected version ends the join and is reported
						// as a failed lobby check.
						if (versionCode == -1 || !versionOK) {
							throw new CommunicationErrorException().setErrorCodes(-1, -1);
						}
					}
					
					lobby.refresh();
					
					worker.activity.onLobbyJoin(lobby);
				}
				catch (CommunicationErrorException ex) {
					// Could not reach the server; nothing to join.
					worker.activity.onLobbyCheckFail (
							lobby,
							ex.getError(),
							ex.getReason()
					);
				}
				
				return;
				
			case MESSAGE_INVITATION:
				
				// pass onto the UI thread that we are in the process of lobby invite acceptance.
				worker.activity.onLobbyInviteStarted();
				
				// 1) Wait the appropriate amount of time.
				worker.sleepFor(arg2);
				
				// 2) Attempt to parse the lobby from a URL.
				lobby = LobbyUrl.parseUrl(urlString);
				
				// An unparseable URL is reported as invalid before any network or database work.
				if (lobby == null) {
					
					worker.activity.onLobbyInviteInvalid();
					return;
				}
				
				// 3) Check that we are able to contact the lobby server successfully.
				boolean joinOK = true;
				boolean checkOK = true;
				
				try {
					
					if  (worker.activity.serverVersion == -1) {
						int versionCode = VersionCheck.fetchVersionCode();
						boolean versionOK = (versionCode != -1 ? 
								worker.activity.onVersionCheck(versionCode) : true);
								
						if (versionCode == -1 || !versionOK) {
							throw new CommunicationErrorException().setErrorCodes(-1, -1);
						}
					}
					
					lobby.refresh();
					
					joinOK = true;
					checkOK = true;
				}
				catch (CommunicationErrorException ex) {
					// Could not complete our server checks.
					joinOK = false;
					checkOK = false;
				}
						
				// 4) Add to our lobby db
				LobbyDatabase db2 = new LobbyDatabase(worker.activity);

				// A database failure clears only joinOK. If the server checks passed, this leads
				// to onLobbyInviteDenied below.
				try {
					db2.open();

					if (db2.contains(lobby)) {
						db2.update(lobby);
					}
					else {
						db2.insert(lobby);
					}
					
					Log.d("InternetLobbyManagerActivity", "just inserted or updated invited lobby.");
					
				}
				catch (Exception ex) {
					ex.printStackTrace();
					joinOK = false;
				}
				finally {
					db2.close();
				}
				
				// 5) Add this lobby to our list, and update our screen.
				Nonce nonce = lobby.getNonce();
				
				// Any entry with the same nonce is removed so the invited lobby replaces it
				// instead of being duplicated. i-- revisits the shifted index.
				for (int i=0; i<worker.activity.lobbies.size(); i++) {
					
					if (((InternetLobby) worker.activity.lobbies.get(i)).getNonce().matches(nonce)) {
						// don't add this!
						worker.activity.lobbies.remove(i);
						i--;
					}
				}

				worker.activity.lobbies.add( lobby );
				
				// Local lobbies are reported as accepted even if the server checks or the database
				// write failed.
				if (joinOK || lobby.isLocal()) {
					worker.activity.onLobbyInvite( lobby );
				}
				else if (checkOK) {
					worker.activity.onLobbyInviteDenied( lobby );
				}
				else {
					worker.activity.onLobbyInviteFail( lobby );
				}
				
				return;
			
			case MESSAGE_LOBBY_CHECK:
				// 1) Indicate to the UI thread that we have started the check process.
				worker.activity.onLobbyCheckStarted(lobby);
				
				// 2) Wait
				worker.sleepFor(arg2);
				
				// 3) Try to check the lobby state.
				try {
					
					if  (worker.activity.serverVersion == -1) {
						int versionCode = VersionCheck.fetchVersionCode();
						boolean versionOK = (versionCode != -1 ? 
								worker.activity.onVersionCheck(versionCode) : true);
								
						if (versionCode == -1 || !versionOK) {
							throw new CommunicationErrorException().setErrorCodes(-1, -1);
						}
					}
					
					lobby.refresh();
					
					// Only a join response of 0 counts as joinable.
					if (lobby.getJoinResponse() == 0) {
						// this is OK.
						worker.activity.onLobbyCheckOK(lobby);
					}
					else {
						// the lobby cannot be joined.
						worker.activity.onLobbyCheckNotJoinable(lobby);
					}
					
					return;
				}
				catch (CommunicationErrorException ex) {
					// Could not complete our tasks.
					worker.activity.onLobbyCheckFail (
							lobby,
							ex.getError(),
							ex.getReason()
					);
					return;
				}
			
			
			case MESSAGE_LOBBY_REMOVE:
				
				// 1) Wait
				worker.sleepFor(arg2);
				
				// 2) Lookup the lobby in the activity's lobby list
				nonce = lobby.getNonce();
				
				// 3) Remove this game from the database.
				LobbyDatabase db3 = new LobbyDatabase(worker.activity);
				
				// There is no catch here: a database error reaches the outer handler, which quits
				// the looper.
				try {
					db3.open();
					db3.delete(lobby);
				}
				finally {
					db3.close();
				}
				
				int i = -1;
				// Keeps the last index whose nonce matches.
				for (int k=0; k<worker.activity.lobbies.size(); k++) {
					// is this it?
					if (((InternetLobby) worker.activity.lobbies.get(k)).getNonce().matches(nonce)) {
						i = k;
					}
				}				
				
				// 4) Remove the game.
				if (i > -1) {
					worker.activity.lobbies.remove(i);
					worker.activity.failedNonces.add( nonce );	// Add to FAILED lobbies;
					// preemptively refreshing them won't help.
					worker.activity.onLobbyRemoved(lobby);
				}
				
				return;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// After any other failure the looper stops, so tasks queued later are never processed.
			getLooper().quit();
		}
	}

}
