/*
 * Runs a thread that owns an Android Looper and processes lobby traffic for its
 * LobbyClientCommunications. run() prepares the looper, creates the handler and enters the loop.
 * Callers in the communications object poll until `handler` is non-null before posting anything.
 * Each incoming LobbyMessage goes through handleMessage, which first checks it with
 * validateMessage. It then updates the shared Lobby and LobbyEventLog, notifies the delegate, and
 * sometimes replies through the connection. The thread shares `lobby`, `connection`, `state`,
 * `currentSlot` and both token tables with the communications object, so replies depend on fields
 * set by earlier messages.
 */
package com.taldedor.quantro.lobby;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taldedor.quantro.lobby.messages.LobbyMessage;

import java.io.Serializable;
import java.util.Enumeration;

//
// This thread processes the lobby messages received for a
// LobbyClientCommunications: it updates the Lobby, records events
// and notifies the delegate.
//

class LobbyClientThread extends Thread {
	
	/* MESSAGE CODES */
	// CONNECTIVITY
	public static final int CONNECT				=  0;
	/**
	 * stop() removes every queued code from 0 to 18 except DISCONNECT before posting DISCONNECT.
	 * stopAndProvideOpenConnection() also keeps REPORT_CONNECTION. Every code declared here falls
	 * in that range, so any of them still queued is dropped.
	 */
	public static final int DISCONNECT			=  1;
	public static final int REPORT_CONNECTION	=  2;
	/**
	 * CONNECTED through ERROR are posted by the communications object's CommunicationsDelegate
	 * callbacks, one code per callback, with no arguments.
	 */
	public static final int CONNECTED 			=  4;
	public static final int FAILED	 			=  5;
	public static final int CLOSED				=  6;
	public static final int LOST				=  7;
	public static final int READY				=  8;
	public static final int ERROR				=  9;

	// USER ACTION
	public static final int SLOT_REQUEST		= 11;
	/**
	 * SLOT_REQUEST and STATUS_REQUEST are posted with the requested value in arg1. LOBBY_NAME
	 * carries the name string as the message object. VOTE, GO and CANCEL carry nothing.
	 */
	public static final int STATUS_REQUEST		= 12;
	public static final int VOTE				= 13;
	public static final int GO					= 14;
	public static final int CANCEL				= 15;
	public static final int LOBBY_NAME			= 16;
	
	/* INTENT  */
	Handler handler;
	
	/* REPRESENTATION */
	public long timeoutMillis;

	// The communications object that spawned us.
	final LobbyClientCommunications communications;
	
	// array of player flags.
	boolean[] playerFlags;
	
	// an array to store each player's status.
	int[] playerStatuses;
	
	/**
	 * Outgoing messages built on this thread use this instance, not the communications object's
	 * messageBuilder. Its setAs... calls return the message that is passed straight to
	 * sendMessage.
	 */
	LobbyMessage messageFactory;
	
	// are we ready?
	public boolean ready;
	
	// Have we been welcomed into the lobby?
	public boolean welcomed;
	
	// Are we finished?
	public boolean finished;
	
	int pendingSlot;
	
	//
	// Construct.
	//
	public LobbyClientThread(LobbyClientCommunications comm) {
		super();
		
		// Both buffers stay null until a type 0 or -118 message allocates them. Handlers that read
		// flags or statuses into them depend on that having happened first.
		playerFlags = null;
		playerStatuses = null;
		
		// Store communications interface
		this.communications = comm;
		
		// New message generator
		this.messageFactory = new LobbyMessage();
		
		// `ready` is true from construction, and stop() returns early only when it is false.
		// `welcomed` gates every direct send made by the communications object, and it becomes
		// true only on a -116 message.
		ready = true;
		welcomed = false;
		finished = false;
	}

    //
    // Sends the server our votes and our requested status wherever
    // the lobby disagrees with them.
    //
    void syncLobbyState() {

        // Synchronize our votes for each game mode.
        int ids[] = communications.lobby.getGameModes();
        // For each game mode the lobby knows, the vote stored at our own slot is compared with our
        // local vote. Only a mismatch is sent, as a vote or an unvote with slot argument 0.
        for (int i = 0; i < ids.length; i++) {
            boolean[] votes = communications.lobby.getVotes(ids[i]);
            boolean localVote = communications.lobby.getLocalVote(ids[i]);

            if (localVote != votes[communications.lobby.playerSlot])
                communications.connection.sendMessage((localVote) ?
                                                              messageFactory.setAsVote(0, ids[i]) :
                                                              messageFactory.setAsUnvote(0, ids[i]));

        }

        // `state` holds the last request made through the communications object: 1 vote start, 2
        // game start, 3 cancel. Example: state 2 while the lobby shows a different status for our
        // slot sends one game-start message. State 0, or any value outside 1 to 3, sends nothing.
        if (communications.state != communications.lobby.getPlayerStatus(communications.lobby.playerSlot)) {
            switch (communications.state) {
                default:
                case 0:
                    break;

                case 1:
                    communications.connection.sendMessage(messageFactory.setAsVoteStart(0));
                    break;

                case 2:
                    communications.connection.sendMessage(messageFactory.setAsGameStart(0));
                    break;

                case 3:
                    communications.connection.sendMessage(messageFactory.setAsGameCancel(0));
                    break;
            }
        }

    }


	//
	// handleMessage:
	//
	//		Validates the message, then updates the lobby and
	// 		notifies the delegate.
	//
	//		Returns whether the message was handled.
	//
	final boolean handleMessage(LobbyMessage msg) {
		// Validation runs before any lobby access, so the cases below can index by player slot
		// without checking bounds again.
		if (!validateMessage(msg)) {
			Log.v("LobbyClientCommunicationsThread", 
					"message content not OK!");
			return false;
		}
		
		// The delegate is held weakly. If it has been collected, the message is dropped without
		// touching the lobby or the event log.
		LobbyClientDelegate delegate = 
			(LobbyClientDelegate)communications.delegateRef.get();
		if (delegate == null) {
			// no delegate to notify.
			return false;
		}
		
		int playerSlot = 0;
		Lobby lobby = communications.lobby;	
		String name = null;
		
		switch (msg.getType()) {
		// These types are also rejected by validateMessage, so in practice this return is reached
		// only through that earlier check.
		case -128:
		case -127:
		case -124:
		case 4:
		case 6:
		case 10:
		case 11:
		case 12:
			// messages not meant for us.
			return false;
			
		case -126:
			playerSlot = msg.getPlayerSlot();
			name = msg.getText();
			// The event is logged with the player's current name and status before the delegate
			// hears of it. Here `name` holds the message text, not a player name.
			communications.eventLog.logKicked(playerSlot, lobby.getPlayerName(playerSlot), name, lobby.getPlayerStatus(playerSlot), null);
			delegate.onKicked(playerSlot, name);
			break;
			
		case -125:
			// Reply with our nonce, taken from the communications object.
			communications.connection.sendMessage(messageFactory.setAsMyNonce(communications.nonce));
			break;
			
		case -123:
			// The personal-nonce reply carries `currentSlot`, which is only meaningful once a -117
			// slot assignment has been processed.
			communications.connection.sendMessage(
					messageFactory.setAsMyPersonalNonce(communications.currentSlot, communications.pnonce));
			break;
			
		case -122:
			lobby.setPlayerNonce(msg.getPlayerSlot(), msg.getNonce());
			break;
			
		case -121:
			communications.connection.sendMessage(messageFactory.setAsMyName(communications.name));
			break;
			
		// Names longer than 32 characters are cut to their first 32. For example, a 40-character
		// name keeps characters 0 through 31.
		case -119:
			name = msg.getName();
			
			// clamp it: 32 characters maximum
			if (name.length() > 32)
				name = name.substring(0,32);
			
			lobby.setPlayerName(msg.getPlayerSlot(), name);
			break;
			
		case -118:
			// the new lobby size arrives in the player slot field.
			playerFlags = new boolean[ msg.getPlayerSlot() ];
			playerStatuses = new int[ msg.getPlayerSlot() ];
			
			lobby.setMaxPlayers( msg.getPlayerSlot() );
			
			delegate.onLobbySizeChanged(msg.getPlayerSlot());
			break;
			
		case -117:
			// Notify delegate and record currentSlot
			communications.currentSlot = msg.getPlayerSlot();
			communications.lobby.setPlayerSlot(communications.currentSlot);
			
			// Add self to lobby as a local player
			communications.lobby.setPlayerName(communications.currentSlot, communications.name);
			communications.lobby.setPlayerNonce(communications.currentSlot, communications.pnonce);
			
			delegate.onSlotAssigned(communications.currentSlot);
			break;
			
		case -116:
			Log.v("LobbyClientCommunicationsThread", 
					"Incoming message: welcome to server");
			// Notify delegate
			welcomed = true;
			System.err.println("welcomed to server: calling logConnected");
				communications.eventLog.logConnected(
							communications.lobby.playerSlot, communications.lobby.playerName,
							communications.lobby.getPlayerStatus(communications.lobby.playerSlot), null);
			delegate.onWelcomed();

            // Send the server our votes, status and auth tokens.
            syncLobbyState();

			// After the state sync, every locally stored auth token is sent once, so the server
			// gets tokens that were set before the welcome.
			sendAllAuthTokens();
		break; 
		
		case -115:
		case -114:
			// Notify delegate
			delegate.onNotWelcome();
		break;
		
		// The in-lobby flags are copied and the departing slot is cleared in the copy. The lobby
		// receives the change only through setPlayersInLobby.
		case -113: {
			// copy the in-lobby flags, clearing the given slot.
			boolean[] playerInLobby = lobby.playerInLobby;
			boolean[] inLobby = new boolean[playerInLobby.length];
			for (int slot = 0; slot < playerInLobby.length; slot++)
				inLobby[slot] = playerInLobby[slot];
			inLobby[msg.getPlayerSlot()] = false;
			lobby.setPlayersInLobby(inLobby);
		break;
		}
		
		case -112:
			delegate.onNameReceived(msg.getPlayerSlot(), msg.getName());
			break;
			
		// Lobby configuration: the flags buffer is sized from the lobby's new maximum. The lobby
		// name is clamped to 32 characters just like player names.
		case 0:
			lobby.setMaxPlayers( msg.getMaxPlayers() );
			lobby.setLobbyTime( msg.getLobbyTime() );
			playerFlags = new boolean[ lobby.getMaxPlayers() ];
			name = msg.getText();
			if (name != null) {
				// clamp it: 32 characters maximum
				if (name.length() > 32)
					name = name.substring(0,32);
				Log.v("LobbyClientCommunicationsThread", "Received lobby name: is " + name);
				lobby.setLobbyName(name);
			}
			break;
			
		case 2:
			// The new flags are compared slot by slot with the lobby's current in-lobby flags.
			// Joins and leaves are logged only after we have been welcomed, and never for our own
			// slot. A player who left is cleared from the lobby before the new flags are stored.
			msg.getFlags(playerFlags);
			
			// if we have been welcomed by the server, log players joining and leaving
			for (int slot = 0; slot < lobby.getMaxPlayers(); slot++) {
				if (welcomed && slot != lobby.playerSlot && !lobby.playerInLobby[slot] && playerFlags[slot]) {
					communications.eventLog.logPlayerJoined(slot, lobby.getPlayerName(slot), 1, null);
				} else if (welcomed && slot != lobby.playerSlot && lobby.playerInLobby[slot] && !playerFlags[slot]) {
					communications.eventLog.logPlayerLeft(slot, lobby.getPlayerName(slot), 1, null);
					lobby.clearPlayer(slot);
				}
			}
			lobby.setPlayersInLobby(playerFlags);
			break;
			
        case 3:
            // chat: add string onto LobbyEventLog
            playerSlot = msg.getPlayerSlot();
            communications.eventLog.logChat(playerSlot, lobby.getPlayerName(playerSlot), msg.getText(), lobby.getPlayerStatus(playerSlot), null);
            break;

		case 5:
			// change name
			lobby.setLobbyName(msg.getLobbyName());
			break;
			
		case 7:
			delegate.onGameModeMessage(msg.getGameMode(), msg.getGameModeText());
			break;
			
		case 8:
			delegate.onAuthTokenReceived(msg.getGameMode(), msg.getAuthToken());
			// The server's token goes into `serverAuthTokens`, which getAuthToken reads. This
			// table is separate from the locally generated `authTokens` table.
			communications.serverAuthTokens.put(msg.getGameMode(), msg.getAuthToken());
			break;
			
		case 9: {
			// the server requests our auth token; send it if we have one.
			int gameModeId = msg.getGameMode();
			delegate.onAuthTokenRequested(gameModeId);
			Serializable token = (Serializable) communications.authTokens.get(gameModeId);
			if (token != null)
				communications.connection.sendMessage(messageFactory.setAsAuthToken(gameModeId, token));
			break;
		}
			
		case 13:
			msg.getFlags(playerFlags);
			lobby.setVotes(msg.getGameMode(), playerFlags);
			Log.v("LobbyClientCommunicationsThread", "LobbyClientCommunications: " +
					"set votes in Lobby.");
			break;
			
		case 14:
			playerSlot = msg.getPlayerSlot();
			
			communications.eventLog.logStatusChange(playerSlot,
					lobby.getPlayerName(playerSlot), 1,
					lobby.getPlayerStatus(playerSlot));
			
		  lobby.setPlayerStatusVote(playerSlot);
			break;
		
		case 15:
			playerSlot = msg.getPlayerSlot();
			
			communications.eventLog.logStatusChange(playerSlot,
					lobby.getPlayerName(playerSlot), 2,
					lobby.getPlayerStatus(playerSlot));
			
		  lobby.setPlayerStatusStart(playerSlot);
			break;
		
		case 16:
			playerSlot = msg.getPlayerSlot();
			
			communications.eventLog.logStatusChange(playerSlot,
					lobby.getPlayerName(playerSlot), 2,
					lobby.getPlayerStatus(playerSlot));
			
		  lobby.setPlayerStatusStart(playerSlot);
			break;
		
		case 17: {
			// Receive this as an integer array of each player's status;
			// log every change, then update all players.
			int count = msg.getStatuses(playerStatuses);
			
			for (int slot = 0; slot < count; slot++) {
				Log.d("LobbyClientCommunicationsThread", 
						"player " + slot + " has status " + playerStatuses[slot]);
				if (playerStatuses[slot] != lobby.getPlayerStatus(slot)) {
					// log the change
					communications.eventLog.logStatusChange(slot,
							lobby.getPlayerName(slot), playerStatuses[slot],
							lobby.getPlayerStatus(slot));
				}
			}
			
			// update all players.
			lobby.setPlayerStatuses(playerStatuses);
			
			break;
		}
		
		case 20: {
			msg.getFlags(playerFlags);
			int gameId = msg.getGameId();
			
			// The game id is passed twice: once as the id and once boxed as the last argument.
			lobby.addGame(gameId, msg.getGameMode(), 
					playerFlags, msg.getGameTime(),
					1, new Integer(gameId));
		break;
		}
	
		case 21:
			msg.getFlags(playerFlags);
			// Types 21 and 23 both close the game and differ only in the boolean passed to
			// closeGame: false here, true for 23.
			lobby.closeGame(msg.getGameId(), false);
		break;
		
		case 22:
			msg.getFlags(playerFlags);
			lobby.updateGame(msg.getGameId(), msg.getGameMode(), 
					playerFlags);
		break;
		
		case 23:
			msg.getFlags(playerFlags);
			lobby.closeGame(msg.getGameId(), true);
		break;
		
		case 24:
			msg.getFlags(playerFlags);
			
			// Launch types 24, 25, 26, 29 and 30 share one pattern: prepare the lobby, log the
			// launch, then call the matching delegate method. Type 25 calls onGameLaunchDirect, 26
			// onGameLaunchHosted, 29 onGameLaunchRelayed, and 30 onGameLaunchWithPeerNonce.
			lobby.prepareForLaunch();
			communications.eventLog.logLaunch(msg.getPlayerSlot(), 
					lobby.getPlayerName(msg.getPlayerSlot()), msg.getGameMode(), null);
			
			// Notify our delegate
			delegate.onGameLaunch(msg.getGameId(), 
					 		 msg.getGameMode(), playerFlags);
			
		break;
			
		case 25:
			msg.getFlags(playerFlags);
			
			lobby.prepareForLaunch();			
			communications.eventLog.logLaunch(msg.getPlayerSlot(), 
					lobby.getPlayerName(msg.getPlayerSlot()), msg.getGameMode(), null);
			
			// Notify our delegate!
			delegate.onGameLaunchDirect(msg.getGameId(), 
					 		 msg.getGameMode(), playerFlags,
					 		 msg.getNonce(),
					 		 msg.getAddress());
			break;

        case 26:
            msg.getFlags(playerFlags);

            lobby.prepareForLaunch();
            communications.eventLog.logLaunch(msg.getPlayerSlot(),
                    lobby.getPlayerName(msg.getPlayerSlot()), msg.getGameMode(), null);

            // Notify our delegate!
            delegate.onGameLaunchHosted(msg.getGameId(),
                             msg.getGameMode(), playerFlags,
                             msg.getNonce(),
                             msg.getAddress());
            break;

        case 29:
            msg.getFlags(playerFlags);

            lobby.prepareForLaunch();
            communications.eventLog.logLaunch(msg.getPlayerSlot(),
                    lobby.getPlayerName(msg.getPlayerSlot()), msg.getGameMode(), null);

            // Notify our delegate!
            delegate.onGameLaunchRelayed(msg.getGameId(),
                msg.getGameMode(), playerFlags,
                msg.getNonce(),
                msg.getAddress());
            break;

        case 30:
            msg.getFlags(playerFlags);

            lobby.prepareForLaunch();
            communications.eventLog.logLaunch(msg.getPlayerSlot(),
                    lobby.getPlayerName(msg.getPlayerSlot()), msg.getGameMode(), null);

            // Notify our delegate!
            delegate.onGameLaunchWithPeerNonce(msg.getGameId(),
                    msg.getGameMode(), playerFlags,
                    msg.getNonce(),
                    msg.getPeerNonce(),
                    msg.getAddress());
            break;

		case 35:
			delegate.onPlayerStatusChanged(msg.getPlayerSlot(), msg.getStatus());
			break;
			
		default:
			// we have no special way of handling this message.
			Log.v("LobbyClientCommunicationsThread", "Incoming message: we have no " +
					"special way of handling message type " + msg.getType());
			return false;
		}
		
		// A true result means the message passed validation, a delegate was present, and a case
		// above acted on it.
		return true;
	}
	
	
	private void sendAllAuthTokens() {
		Log.d("LobbyClientCommunicationsThread", "sendServerAllAuthTokens");
		
		// Keys are game mode ids boxed as Integer, matching how updateGameModeAuthToken stores
		// them.
		Enumeration keys = communications.authTokens.keys();
		Integer gameModeId;
		while (keys.hasMoreElements()) {
			gameModeId = (Integer)keys.nextElement();
			Serializable token = (Serializable)communications.authTokens.get(gameModeId);
			if (token != null) {
				communications.connection.sendMessage(messageFactory.setAsAuthToken(gameModeId.intValue(), token));
			}
		}
	}
	
	/**
	 * Each message type is checked against the current lobby before use, mostly for slot ranges,
	 * non-negative ids and non-null fields. Any type not listed is rejected.
	 */
	private boolean validateMessage(LobbyMessage msg) {
		boolean ok = true;
		int playerSlot = msg.getPlayerSlot();
		Lobby lobby = communications.lobby;
		
		int type = msg.getType();
		switch(type) {
		case -128:
		case -127:
		case -124:
		case 4:
		case 6:
		case 10:
		case 11:
		case 12:
			// messages not meant for us.
			ok = false;
			break;
			
		case -126:
			// is everything appropriate?
			msg.getText();
			// Valid slots run from 0 to one below the lobby maximum. For example, with a maximum
			// of 4, slot 4 is rejected.
			if (playerSlot < 0 || playerSlot >= lobby.getMaxPlayers())
				ok = false;
			break;
			
		case -125:
		case -123:
		case -121:
		case -116:
		case -115:
		case -114:
		case 5:
			// always true
			break;
		
		case -122:
			// is everything appropriate?
			if (playerSlot < 0 || playerSlot >= lobby.getMaxPlayers() ||
				msg.getNonce() == null) {
				ok = false;
				break;
			}
			break;
			
		case -119: {
			// is everything appropriate?
			String name = msg.getName();
			if (playerSlot < 0 || playerSlot >= lobby.getMaxPlayers() ||
				name == null) {
				ok = false;
				break;
			}
			break;
		}
		
		case -118:
			// The slot field carries the new lobby size here, so 0 to 64 inclusive is accepted
			// rather than a slot range.
			if (playerSlot < 0 || playerSlot > 64) {
				ok = false;
				break;
			}
			break;
		
		case -117:
			if (playerSlot < 0 || playerSlot >= lobby.getMaxPlayers()) {
				ok = false;
				break;
			}
			break;
		
		case -113:
			if (playerSlot < 0 || playerSlot >= lobby.getMaxPlayers()) {
				ok = false;
				break;
			}
			break;
		
		case -112:
			if (msg.getName() == null)
				ok = false;
			break;
		
		case 0:
			// The maximum must be between 1 and 64, and the lobby time must not be negative.
			if (msg.getMaxPlayers() <= 0 || msg.getMaxPlayers() > 64 ||
					msg.getLobbyTime() < 0) {
				ok = false;
				break;
			}
			break;
		
		case 2:
			// Calling getFlags with null yields only the flag count. A message with more flags
			// than the lobby has players is rejected.
			if (msg.getFlags((boolean[])null) > lobby.getMaxPlayers())
				ok = false;
			break;
		
		case 3:
			if (playerSlot < 0 || playerSlot >= lobby.getMaxPlayers() ||
					msg.getText() == null) {
				ok = false;
				break;
			}
			break;
		
		case 7:
			if (msg.getGameMode() < 0 || msg.getGameModeText() == null) {
				ok = false;
				break;
			}
			break;
	
		case 8:
			// is everything appropriate?
			if (!lobby.hasGameMode(msg.getGameMode()) ||
					msg.getAuthToken() == null) {
				ok = false;  // the game mode isn't in the lobby.
				break;
			}
			break;
			
		case 9:
			// the game mode must be in the lobby.
			ok = lobby.hasGameMode(msg.getGameMode());
			break;
			
		case 13:
			if (msg.getGameMode() < 0 ||
					msg.getFlags((boolean[])null) > lobby.getMaxPlayers()) {
				ok = false;
				break;
			}
			break;
			
        case 14:
			if (playerSlot < 0 || playerSlot >= lobby.getMaxPlayers()) {
				ok = false;
				break;
			}
			break;
			
        case 15:
        case 16:
			if (playerSlot < 0 || playerSlot >= lobby.getMaxPlayers()) {
				ok = false;
				break;
			}
			break;
			
		case 17:
			// The statuses buffer is allocated or resized here to the lobby maximum and filled.
			// handleMessage's case 17 therefore always finds a non-null buffer.
			if (playerStatuses == null || 
					playerStatuses.length != lobby.getMaxPlayers())
				playerStatuses = new int[lobby.getMaxPlayers()];
			msg.getStatuses(playerStatuses);
			
			// check values past the lobby size for non-zero
			for (int idx = lobby.getMaxPlayers(); 
						idx < playerStatuses.length; 
							idx++) {
				
				if (playerStatuses[idx] != 0) {
					ok = false;
					break;
				}
			}
			
			break;
		
		case 20:
			// is everything appropriate?
			if (msg.getGameId() < 0 || msg.getGameMode() < 0 ||
					msg.getFlags((boolean[])null) > lobby.getMaxPlayers() ||
					msg.getGameTime() < 0) {
				ok = false;
				break;
			}
		break;
	
		case 21:
			// is everything appropriate?
			if (msg.getGameId() < 0 ||
					msg.getFlags((boolean[])null) > lobby.getMaxPlayers()) {
				ok = false;
				break;
			}
		break;
		
		case 22:
			// is everything appropriate?
			if (msg.getGameMode() < 0 || msg.getGameId() < 0 ||
					msg.getFlags((boolean[])null) > lobby.getMaxPlayers()) {
				ok = false;
				break;
			}
		break;
		
		case 23:
			// is everything appropriate?
			if (msg.getGameMode() < 0 || msg.getGameId() < 0 ||
					msg.getFlags((boolean[])null) > lobby.getMaxPlayers()) {
				ok = false;
				break;
			}
		break;
		
		case 24:
			// is everything appropriate?
			if ( playerSlot < 0 ||
				playerSlot >= lobby.getMaxPlayers() ||
					msg.getGameMode() < 0 || msg.getGameId() < 0 ||
					msg.getFlags((boolean[])null) > lobby.getMaxPlayers()) {
				ok = false;
				break;
			}
		break;
			
		case 25:
		case 26:
		case 29:
		case 30:
			// is everything appropriate?
			if ( playerSlot >= 0 &&
				playerSlot < lobby.getMaxPlayers() &&
					msg.getGameMode() >= 0 && msg.getGameId() >= 0 &&
					msg.getFlags((boolean[])null) <= lobby.getMaxPlayers() &&
					msg.getNonce() != null && msg.getAddress() != null)
				ok = true;
			else
				ok = false;
			// this launch also carries a peer nonce.
			if (type == 30) {
				if (ok && msg.getPeerNonce() != null)
					ok = true;
				else
					ok = false;
			}
		break;
		
		case 35:
			if (playerSlot < 0 || playerSlot >= lobby.getMaxPlayers()) {
				ok = false;
				break;
			}
			break;
						
		default:
			ok = false;
			break;
		}
		
		return ok;
	}
	
	/* Thread activity */
	@Override
	public void run() {
		Log.v("LobbyClientCommunicationsThread", 
				"Lobby thread starting!");
		// The looper must be prepared before the handler is created so the handler binds to this
		// thread. Assigning `handler` releases the callers polling for it, and Looper.loop() then
		// blocks until the looper quits.
		Looper.prepare();
		handler = new ClientHandler(
				this);
		
		Log.v("LobbyClientCommunicationsThread", 
				"LobbyClientCommunications entering loop.");
		Looper.loop();
		Log.v("LobbyClientCommunicationsThread", 
				"LobbyClientCommunications leaving loop");
	}
	
}
