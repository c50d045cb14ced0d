package com.taldedor.quantro.lobby;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.messages.LobbyMessage;
import com.taldedor.quantro.model.modes.ModeRegistry;

import java.io.Serializable;
import java.net.SocketAddress;

// We pass off processing for Messages to a private
// Thread running here.  This class defines that
// thread.
class LobbyThread extends Thread {

	// reference to our coordinator
	final LobbyCoordinator coordinator;
	
	// messages posted to this handler are processed
	// on this thread.
	public Handler handler;
	
	boolean started;
	
	int pendingCount;
	
	// message reused for replies to client requests
	LobbyMessage lobbyUpdate;
	
	// message reused for broadcasts and for syncing a new client's state
	LobbyMessage gameUpdate;
	
	boolean[] playerReady;
	boolean[] playerActive;
	boolean[] playerConnected;
	
	Integer[] playerIds;
	
	public LobbyThread(LobbyCoordinator coordinator) {
		super();
		
		this.coordinator = coordinator;
		
		lobbyUpdate = new LobbyMessage();
		gameUpdate = new LobbyMessage();
		
		playerReady = new boolean[coordinator.numPlayers];
		playerActive = new boolean[coordinator.numPlayers];
		playerConnected = new boolean[coordinator.numPlayers];
		for ( int i = 0; i < playerActive.length; i++ ) {
			playerConnected[i] = false;
			playerActive[i] = false;
		}
		// This flag is set on construction, before run() has executed, so it does not show that
		// the handler exists yet.
		started = true;
		
		// initialize our playerIds array so we have constant
		// objects to pass around, denoting numbers (rather than
		// creating them on the fly)
		playerIds = new Integer[coordinator.numPlayers];
		for ( int i = 0; i < coordinator.numPlayers; i++ )
			playerIds[i] = new Integer(i);
	}
	
	
	// method to queue a game start under the next start ID.
	private int queueGame(int mode,
			boolean[] players,
			int startType,
			boolean host) {
		
		// queue the start and notify players
		sendGameStart(coordinator.gameCounter, mode, players, startType, host);
		
		// The start was queued under the pre-increment value, so that value is returned and the
		// next start gets a fresh id.
		return coordinator.gameCounter++;
	}
	
	// method to queue a game start, schedule its timeout
	// and notify the connected players.
	private void sendGameStart(
			int id,
			int mode,
			boolean[] players,
			int startType,
			boolean host) {
		
		// remove any pending "cancel" timeout messages
		// (LobbyHandler.LAUNCH is the handler's cancel-timeout message)
		Object cancelToken = coordinator.lobby.getStartTag(id);
		// A start that is queued again (from launchReadyGamesOf) may still have a timeout pending
		// under the same tag; it is dropped first so the old timer cannot cancel the new start.
		if ( cancelToken != null ) {
			handler.removeMessages(LobbyHandler.LAUNCH, cancelToken);
		}

		// queue our game (marks as taken, sets arrays,
		// etc.)
		int timeoutMillis = startType == TYPE_UNKNOWN ?
				5999 : 10999;
		// The host flag maps to 1 for a host start and 2 otherwise.
		coordinator.lobby.queueGameStart(id, mode, players, timeoutMillis,
				(host ? 1 : 2), new Integer(coordinator.gameCounter) );
		// Queue a timeout message.
		Message cancelMessage = handler.obtainMessage(
				LobbyHandler.LAUNCH, 0, id, coordinator.lobby.getStartTag(id));
		// The delay comes from the lobby's own record of this start rather than from timeoutMillis
		// directly.
		handler.sendMessageDelayed(cancelMessage,
				coordinator.lobby.getStartDelay(id));

		// Send the start countdown to everyone connected, and
		// for non-host starts a waiting notice as well.
		boolean[] recipients = coordinator.lobby.getPlayersConnected();
		// gameUpdate is a single reused object, so each broadcast must go out before the next
		// setAs call overwrites it.
		coordinator.clients.broadcast( gameUpdate.setAsLaunch(id, mode,
				timeoutMillis, players), recipients);

		if ( !host ) {
			coordinator.clients.broadcast(
				gameUpdate.setAsLaunchWaiting(id, mode, players),
				recipients);
		}
	}

	private static final int TYPE_UNKNOWN		= 0;
	private static final int TYPE_EXIT			= 1;
	
	private void rejectPlayer(int player, String reason) {
		
		gameUpdate.setAsKick(player, reason);
		coordinator.clients.broadcast(gameUpdate, coordinator.lobby.getPlayersConnected());
		removePlayer(player);
	}

	/*
	 * Tries to queue a start for every game.
	 * Returns 'true' if at least one start is queued.
	 */
	private boolean tryStartAllGames() {
		
		int[] ids = coordinator.lobby.getGameModes();
		boolean started = false;
		
		for ( int i = 0; i < ids.length; i++ ) {
			// tryQueueGame is evaluated first so every game mode is tried even after one start
			// has already been queued.
			if ( tryQueueGame(ids[i], TYPE_UNKNOWN) || started )
				started = true;
		}
		
		return started;
	}
	
	/*
	 * Attempts to start the indicated game, if possible.
	 * Returns 'true' if the game was started; false otherwise.
	 */
	boolean tryStartGame(int startId) {
		
		// Determine the queued start for this start ID.
		int[] startIds = new int[coordinator.lobby.getMaxPlayers()];
		int[] modes = new int[coordinator.lobby.getMaxPlayers()];
		boolean[][] players = new boolean[coordinator.lobby.getMaxPlayers()][
		               coordinator.lobby.getMaxPlayers()];
		
		// In the arrays filled by getLaunches, the first holds the start id (the value passed to
		// finishGameStart) and the second holds the game mode.
		int count = coordinator.lobby.getLaunches(
				startIds, modes, null, players, null, null);
		
		// the last matching entry is used.
		int idx = -1;
		for ( int i = 0; i < count; i++ ) {
			// If several launches share this start id, the last one wins.
			if ( startId == startIds[i] )
				idx = i;
		}
		
		if ( idx < 0 )
			return false;
		
		// Ask the delegate to start a game.  It may refuse.
		LobbyDelegate delegate = coordinator.delegate.get();
		if ( delegate == null )
			return false;
		
		// get the client addresses.
		SocketAddress[] addresses =
			new SocketAddress[coordinator.lobby.getMaxPlayers()];
		// Addresses are indexed by client slot; slots with no client stay null.
		for ( int c = 0; c < coordinator.clients.size(); c++ )
			if ( coordinator.clients.getClient(c) != null )
				addresses[c] = coordinator.clients.getClient(c).getRemoteAddress();
		
		// If the delegate refuses, everyone is told, the start is finished with the failure flag,
		// and the same game mode is retried as TYPE_EXIT, which gives the 10999 ms timeout.
		if ( !delegate.requestGameServer(coordinator, modes[idx],
				players[idx], coordinator.lobby.getPlayerInfo(), addresses) ) {
			Log.d("LobbyCoordinator", 
				"failed retrieving game server information.");
			coordinator.clients.broadcast( gameUpdate.setAsLaunchFailed(startIds[idx],
					modes[idx], players[idx]) ); 
			coordinator.lobby.finishGameStart(startId, true);
			tryQueueGame(modes[idx], TYPE_EXIT);
			return false;
		}
		
		// start the game.  Construct two arrays: the players other
		// than the host, and everyone not in the game.
		boolean[] arbiter = new boolean[coordinator.lobby.getMaxPlayers()];
		boolean[] others = new boolean[coordinator.lobby.getMaxPlayers()];
		// Only the first numPlayers entries are filled; the rest of each getMaxPlayers-sized array
		// stays false.
		for ( int j = 0; j < coordinator.numPlayers; j++ ) {
			// arbiter holds the non-host players in this game and others holds everyone outside
			// it; the host is sent its own message separately.
			arbiter[j] = players[idx][j] && j != coordinator.hostPlayer;
			others[j] = !players[idx][j];
		}

		// Send the host one start message and the other players
		// in the game another.
		if ( coordinator.hostIsArbiter ) {
			// send host
			gameUpdate.setAsHostStartWithArbiter(startIds[idx], modes[idx], 
					players[idx], coordinator.gameSettings,
					coordinator.arbiterSettings, coordinator.gameExtras);
			// The host's copy is sent before gameUpdate is reused for the client variant.
			coordinator.clients.getClient(coordinator.hostPlayer).send(gameUpdate);
			
			// send all else
			gameUpdate.setAsClientStartWithArbiter(startIds[idx], modes[idx],
				players[idx], coordinator.gameSettings, coordinator.gameExtras);
			coordinator.clients.broadcast(gameUpdate, arbiter);
			
		} else {
			// send host
			gameUpdate.setAsHostStart(startIds[idx], modes[idx],
					players[idx], coordinator.gameSettings, coordinator.gameExtras);
			coordinator.clients.getClient(coordinator.hostPlayer).send(gameUpdate);
			
			// send all else
			gameUpdate.setAsClientStart(startIds[idx], modes[idx],
					players[idx], coordinator.gameSettings, coordinator.gameExtras);
			coordinator.clients.broadcast(gameUpdate, arbiter);
		}
		
		gameUpdate.setAsLaunchStarted(startIds[idx], modes[idx], players[idx]);
		coordinator.clients.broadcast(gameUpdate, others);
			
		// this start is no longer pending.
		coordinator.lobby.finishGameStart(startId, false);
			
		// clear the votes of all players in the game.
		for ( int j = 0; j < players[idx].length; j++ )
			if ( players[idx][j] ) coordinator.lobby.clearVotes(j);
		
		// Now broadcast the votes for every game.
		int[] taken = coordinator.lobby.getGameModes();
		for ( int j = 0; j < taken.length; j++ ) {
			coordinator.clients.broadcast( gameUpdate.setAsGameModeVotes(taken[j],
				coordinator.lobby.getVotes(taken[j]) ) );
		}
		
		return true;
	}
	
	/**
	 * Queues a start of the given game if enough eligible voters are available.
	 * 
	 * @param gameMode the game voted for
	 * @param startType type: either TYPE_UNKNOWN or TYPE_EXIT.
	 * @return true if a game start was queued, false if not
	 */
	private boolean tryQueueGame(int gameMode, int startType) {
		boolean retValue = false;
		
		// Get the current modeLimit for this game ID.
		int modeLimit = ModeRegistry.getModeLimitV(gameMode);
		
		// Get our list of voters and players.
		boolean[] players = new boolean[coordinator.lobby.getMaxPlayers()];
		boolean[] voters = coordinator.lobby.getVotes(gameMode);
		boolean[] connected = coordinator.lobby.getPlayersConnected();
		
		// First pass takes players of type 1 only
		boolean hostException = true;
		int count = 0;
		for ( int i = 0; i < players.length; i++ ) {
			// The first pass takes only type-1 players who voted, are connected and are not
			// already in a launch, never exceeding modeLimit.
			if ( count < modeLimit &&
					voters[i] &&
					!coordinator.lobby.isPlayerInLaunch(i) &&
					connected[i] &&
					coordinator.lobby.getPlayerType(i) == 1 ) {
				count++;
				players[i] = true;
			} else
				players[i] = false;
		}
		
		// Second pass can include players of type 2
		if ( count < modeLimit ) {
			// hostException ends up true only if type-1 players alone filled the game; otherwise
			// the start is queued as a non-host start.
			hostException = false;
			for ( int i = 0; i < players.length; i++ ) {
				if ( !players[i] && count < modeLimit &&
						voters[i] && !coordinator.lobby.isPlayerInLaunch(i) &&
						connected[i] && coordinator.lobby.getPlayerType(i) == 2 ) {
					count++;
					players[i] = true;
				}
			}
		}
			
		// Queue the start if enough players were found and the game
		// either needs no auth token or has an owner for it.
		if ( count == modeLimit &&
				( !coordinator.delegate.get().requiresAuthToken(gameMode) ||
				coordinator.keyOwners.get(gameMode) != null ) ) {
			queueGame( gameMode, players, startType, 
					hostException );
				
			retValue = true;
		}
			
		return retValue;
	}
	
	
	private boolean isMessageValid(LobbyMessage messageContent) {
		boolean valid = true;
		
		// The types listed first pass without content checks; the rest need a slot in range, a
		// non-null name or text, or a non-negative game mode (which for 10 and 11 must also be
		// offered by this lobby). Any other type is invalid.
		switch ( messageContent.getType() ) {
		case -127:
		case -125:
		case -109:
		case 4:
		case 8:
		case 9:
		case 14:
		case 15:
		case 16:
		case 18:
		case 19:
		case 35:
			break;
		case -121: {
			int slot = messageContent.getPlayerSlot();
			if ( slot >= 0 && slot < coordinator.numPlayers )
				break;
			valid = false;
			break;
		}
		case -120:
			if ( messageContent.getName() == null )
				valid = false;
			break;
		case 3:
			if ( messageContent.getText() == null )
				valid = false;
			break;
		case 6:
		case 12:
			if ( messageContent.getGameMode() < 0 )
				valid = false;
			break;
		case 10:
		case 11:
			if ( messageContent.getGameMode() < 0
					|| !isGameModeInLobby( messageContent.getGameMode() ) )
				valid = false;
			break;
		default:
			valid = false;
			break;
		}
		
		return valid;
	}
	
	// whether the given game mode is one offered by this lobby.
	private boolean isGameModeInLobby(int gameMode) {
		int[] modes = coordinator.lobby.getGameModes();
		for ( int i = 0; i < modes.length; i++ )
			if ( modes[i] == gameMode )
				return true;
		return false;
	}
	
	
	/**
	 * Returns false for invalid messages, when there is no delegate, and after an exit or a kick;
	 * otherwise true. Cases set lobbyUpdate, which goes to the sender only (sendLobby) or to all
	 * connected players (sendBroadcast).
	 */
	boolean handleMessage(LobbyMessage messageContent, int playerId) {
		boolean retValue = false;
		
		// Be paranoid.
		if ( !isMessageValid( messageContent ) ) {
			Log.v("LobbyCoordinator", "messageContent not OK!");
		} else {
			boolean sendLobby = false, sendBroadcast = false;
			
			LobbyDelegate delegate = coordinator.delegate.get();
			if ( delegate != null ) {
			
				// Now use the message type to determine what do to
				// from here.
				switch ( messageContent.getType() ) {
				case -127:
					Log.v("LobbyCoordinator", "EXIT MESSAGE");
					// Remove the player from the lobby.
					removePlayer(playerId);
					return retValue;
				case -125:
					if ( !coordinator.lobbyInfoHidden ) {
						lobbyUpdate.setAsLobbyName(coordinator.lobby.getLobbyName());
						sendLobby = true;
					}
					break;
				case -121: {
					int slot = messageContent.getPlayerSlot();
					// The slot was range-checked in isMessageValid before this lookup.
					String name = coordinator.lobby.getPlayerName(slot);
					if ( slot >= 0 && slot < coordinator.numPlayers && name != null ) {
						lobbyUpdate.setAsPlayerName(slot, name);
						sendLobby = true;
					}
					break;
				}
				case -120:
					// set the player's name and broadcast it.
					coordinator.lobby.setPlayerName(playerId, messageContent.getName());
					coordinator.clients.broadcast(
						gameUpdate.setAsPlayerName(playerId, messageContent.getName()),
						coordinator.lobby.getPlayersConnected());
					break;
				case -109:
					lobbyUpdate.setAsLimit(Integer.MAX_VALUE);
					sendLobby = true;
					break;
				case 3: {
					String msg = messageContent.getText();
					// Longer texts are cut to 147 characters plus "...", so a 200-character
					// message is sent as exactly 150.
					if ( msg.length() > 150 ) {
						msg = msg.substring(0, 147) + "...";
					}
					lobbyUpdate.setAsTextMessage(playerId, msg);
					sendBroadcast = true;
					break;
				}
				case 4:
					lobbyUpdate.setAsGameModeList(coordinator.lobby.getGameModes());
					sendLobby = true;
					break;
				case 6: {
					int gameId = messageContent.getGameMode();
					int vals[] = coordinator.lobby.getGameModes();
					sendLobby = false;
					for ( int i = 0; i < vals.length; i++ )
						if ( vals[i] == gameId ) {
							// Ask the delegate.
							lobbyUpdate.setAsGameModeInfo(gameId,
									delegate.getGameModeInfo(coordinator,
											messageContent.getGameMode()));
							sendLobby = true;
						}
					break;
				}
				case 8: {
					// the Lobby delegate validates this token.
					int gameKey = messageContent.getGameMode();
					Serializable playerToken = messageContent.getAuthToken();
					
					if ( !delegate.isAuthTokenValid(gameKey, playerToken) ) {
						// The provided token is not accepted.
						rejectPlayer( playerId,
								"Provided Auth token is not valid." );
						return retValue;
					}

					// Make sure that there is not already an "owner" for
					// this game.
					coordinator.playerKeys[playerId].put(gameKey, playerToken);
					Integer owner = coordinator.keyOwners.get(gameKey);
					if ( owner != null &&
							owner.intValue() != playerId )
						break;
					
					// add it to our list.
					coordinator.keyOwners.put(gameKey, playerId);
					
					lobbyUpdate.setAsAuthToken(gameKey, playerToken);
					coordinator.clients.broadcast(lobbyUpdate,
						coordinator.lobby.getPlayersConnected());
					
					// this might cause a game to start
					if ( isGameModeInLobby(gameKey) )
						tryQueueGame(gameKey, TYPE_UNKNOWN);
					break;
				}
				case 9: {
					// Must both (1) have provided this token to the server
					// and (2) be the owner of the key,
					// otherwise nothing changes.
					int authKey = messageContent.getGameMode();
					Serializable authToken = coordinator.playerKeys[playerId].get(authKey);
					
					if ( authToken != null ) {
						coordinator.playerKeys[playerId].remove(authKey);
						Integer owner = coordinator.keyOwners.get(authKey);
						// Only the current owner's withdrawal changes ownership; any other holder
						// just loses its stored token.
						if ( owner == null || owner.intValue() != playerId )
							break;

						coordinator.keyOwners.remove(authKey);

						// look for another player holding this key.
						for ( int k = 0; k < coordinator.numPlayers; k++ ) {
							// The first remaining holder's token is announced; if nobody holds
							// one, the key is reported revoked.
							authToken = coordinator.playerKeys[k].get(authKey);
							if ( authToken != null ) {
								coordinator.keyOwners.put(authKey, k);
								break;
							}
						}
						if ( authToken == null )
							lobbyUpdate.setAsAuthTokenRevoked(authKey);
						else
							lobbyUpdate.setAsAuthToken(authKey, authToken);

						coordinator.clients.broadcast(lobbyUpdate,
							coordinator.lobby.getPlayersConnected());
					}
						
					break;
				}
				case 10: {
					// only active players may vote
					if ( coordinator.lobby.getPlayerStatuses()[playerId] != 1 ) {
						rejectPlayer(playerId, "Inactive players" +
								" may not alter their votes.");
						return retValue;
					}
					int vote = messageContent.getGameMode();
					coordinator.lobby.setVote(playerId, vote, true);
					
					coordinator.clients.broadcast(
						lobbyUpdate.setAsGameModeVotes(vote, coordinator.lobby.getVotes( vote )),
						coordinator.lobby.getPlayersConnected());
					// Try to start the game.
					tryQueueGame(vote, TYPE_UNKNOWN);
					break;
				}
				case 11: {
					if ( coordinator.lobby.getPlayerStatuses()[playerId]!= 1 ) {
						rejectPlayer(playerId, "Inactive players" +
								" may not alter their votes.");
						return retValue;
					}
					
					int otherVote = messageContent.getGameMode();
					coordinator.lobby.setVote(playerId, otherVote,
							false);
					coordinator.clients.broadcast(
							lobbyUpdate.setAsGameModeVotes(otherVote, 
									coordinator.lobby.getVotes( otherVote )),
							coordinator.lobby.getPlayersConnected());
						
					// Withdrawing a vote cancels queued starts of that mode which include this
					// player; the freed players may complete other games, so every mode is
					// retried.
					if ( cancelGameForPlayer(playerId,otherVote) ) {
						tryStartAllGames();
					}
					break;
				}
				case 12: {
					int replyId = messageContent.getGameMode();
					int[] itemList = coordinator.lobby.getGameModes();
					sendLobby = false;
					// A reply is sent only if the requested mode is offered by this lobby.
					for ( int i = 0; i < itemList.length; i++ )
						if ( itemList[i] == replyId ) {
							lobbyUpdate.setAsGameModeVotes(replyId, 
									coordinator.lobby.getVotes(replyId));
							sendLobby = true;
						}
					break;
				}
				case 14:
					setPlayerActive(playerId);
					break;
				case 15:
					setPlayerIdle(playerId);
					break;
				case 16:
					setPlayerLeft(playerId);
					break;
				case 18:
					lobbyUpdate.setAsPlayerStatuses(
							coordinator.lobby.getPlayerStatuses());
					sendLobby = true;
					break;
				case 19:
					sendLobbyState(playerId, false);
					break;
				case 35:

					coordinator.playerStates[playerId] = 
						messageContent.getPlayerState();
					lobbyUpdate.setAsPlayerState(playerId,
						coordinator.playerStates[playerId]);
					sendBroadcast = true;
					
					break;
				default:
					// reject.
					rejectPlayer(playerId, "Invalid message type " +
							messageContent.getType() );
					return retValue;
				}
				
				if ( sendBroadcast )
					coordinator.clients.broadcast(lobbyUpdate,
						coordinator.lobby.getPlayersConnected());
				if ( sendLobby )
					coordinator.clients.getClient(playerId).send(lobbyUpdate);
				
				retValue = true;
			}	
		}
		
		return retValue;
	}
	
	/*
	 * Cancels all queued starts of the given game.
	 * Returns 'true' if at least one was cancelled.
	 */
	private boolean cancelGamesWithPlayer(int playerId) {
		
		int[] startIds = new int[coordinator.lobby.getMaxPlayers()];
		int[] modes = new int[coordinator.lobby.getMaxPlayers()];
		boolean[][] players = new boolean[coordinator.lobby.getMaxPlayers()][coordinator.lobby.getMaxPlayers()];
		
		int count = coordinator.lobby.getLaunches(startIds, modes, null, players, null, null);
		boolean retValue = false;
		
		// Broadcast the cancellation of each matching start.
		for ( int i = 0; i < count; i++ ) {
			// The argument is compared against the game mode array, so this cancels every queued
			// start of that mode regardless of its players.
			if ( modes[i] == playerId ) {
				coordinator.clients.broadcast(
					gameUpdate.setAsLaunchCancel(startIds[i], modes[i], players[i]),
					coordinator.lobby.getPlayersConnected()
				);
				coordinator.lobby.finishGameStart(startIds[i], false);
				retValue = true;
			}
		}
		return retValue;
	}

	
	/*
	 * Cancels all queued starts of the given game
	 * which include this playerId.  Returns
	 * 'true' if at least one was cancelled.
	 */
	private boolean cancelGameForPlayer(int playerId, int vote) {
		
		int[] startIds = new int[coordinator.lobby.getMaxPlayers()];
		int[] modes = new int[coordinator.lobby.getMaxPlayers()];
		boolean[][] players = new boolean[coordinator.lobby.getMaxPlayers()][coordinator.lobby.getMaxPlayers()];
		
		int count = coordinator.lobby.getLaunches(startIds, modes, null, players, null, null);
		boolean retValue = false;
		
		// Broadcast the cancellation of each matching start.
		for ( int i = 0; i < count; i++ ) {
			if ( players[i][playerId] && modes[i] == vote ) {
				coordinator.clients.broadcast(
					gameUpdate.setAsLaunchCancel(startIds[i], modes[i], players[i]),
					coordinator.lobby.getPlayersConnected()
				);
				coordinator.lobby.finishGameStart(startIds[i], false);
				retValue = true;
			}
		}
		return retValue;
	}
	
	// cancel every queued start which includes this player,
	// along with its timeout message.
	private void abortGamesOf(int playerId) {
		int[] startIds = new int[coordinator.lobby.getMaxPlayers()];
		int[] modes = new int[coordinator.lobby.getMaxPlayers()];
		boolean[][] players = new boolean[coordinator.lobby.getMaxPlayers()][coordinator.lobby.getMaxPlayers()];
		
		Object[] tags = new Object[coordinator.lobby.getMaxPlayers()];
		
		int count = coordinator.lobby.getLaunches(startIds, modes, null, players, null, tags);
		
		for ( int i = 0; i < count; i++ ) {
			if ( players[i][playerId] ) {
					
				// cancel all of these games.
				coordinator.clients.broadcast(
						gameUpdate.setAsLaunchCancel(startIds[i], modes[i], players[i]),
						coordinator.lobby.getPlayersConnected()
				);
				coordinator.lobby.finishGameStart(startIds[i], false);
				// Each start's timeout message is tagged with its entry from the last getLaunches
				// array, so removing by that tag stops the timer for this start only.
				handler.removeMessages(LobbyHandler.LAUNCH, tags[i]);
			}
		}
	}
	
	
	// put on hold every queued start which includes this player
	private void removeGamesOf(int playerId) {
		int[] startIds = new int[coordinator.lobby.getMaxPlayers()];
		int[] modes = new int[coordinator.lobby.getMaxPlayers()];
		boolean[][] players = new boolean[coordinator.lobby.getMaxPlayers()][coordinator.lobby.getMaxPlayers()];
		
		Object[] tags = new Object[coordinator.lobby.getMaxPlayers()];
		
		int count = coordinator.lobby.getLaunches(startIds, modes, null, players, null, tags);
		
		for ( int i = 0; i < count; i++ ) {
			if ( players[i][playerId] ) {
					
				coordinator.clients.broadcast(
						gameUpdate.setAsLaunchWaiting(startIds[i], modes[i], players[i]),
						coordinator.lobby.getPlayersConnected()
				);
				// Held starts keep their players; the timeout is removed so a held start does not
				// expire while a player is idle or away.
				coordinator.lobby.holdGameStart(startIds[i], modes[i], players[i]);
				handler.removeMessages(LobbyHandler.LAUNCH, tags[i]);
			}
		}
	}
	
	
	// restart every queued start which includes this player
	// once all of its players are active.
	private void launchReadyGamesOf(int playerId) {
		int[] startIds = new int[coordinator.lobby.getMaxPlayers()];
		int[] modes = new int[coordinator.lobby.getMaxPlayers()];
		boolean[][] players = new boolean[coordinator.lobby.getMaxPlayers()][coordinator.lobby.getMaxPlayers()];
		
		Object[] tags = new Object[coordinator.lobby.getMaxPlayers()];
		
		int[] status = coordinator.lobby.getPlayerStatuses();
		
		int count = coordinator.lobby.getLaunches(startIds, modes, null, players, null, tags);
		
		for ( int i = 0; i < count; i++ ) {
			if ( players[i][playerId] ) {
				// prepare to launch if everyone is ready.
				boolean ready = true;
				// A held start is requeued only when every one of its players has status 1; it
				// goes back through sendGameStart with start type 0 (5999 ms) as a host start.
				for ( int p = 0; p < players[i].length; p++ ) 
					if ( players[i][p] && status[p] != 1 )
						ready = false;
				
				if ( ready )
					sendGameStart(startIds[i], modes[i], players[i], 0, true);
			}
		}
	}
	
	final void removePlayer(int playerId) {

		// Set that this player disconnects.
		coordinator.lobby.setPlayerConnected(playerId, false);
		coordinator.lobby.setPlayerName(playerId, (String) null);
		coordinator.lobby.setPlayerNonce(playerId, Nonce.NONE);
		
		// Cancel the starts this player is listed for.
		abortGamesOf(playerId);

		// Set voting information.  This player has not
		// voted for any games any longer.
		coordinator.lobby.clearVotes(playerId);
		
		// broadcast who is connected
		coordinator.clients.broadcast(gameUpdate.setAsPlayersConnected(coordinator.lobby.getPlayersConnected()),
				coordinator.lobby.getPlayersConnected());
		
		// remove their game keys
		coordinator.playerKeys[playerId].clear();
		int[] ids = coordinator.lobby.getGameModes();
		for ( int i = 0; i < ids.length; i++ ) {
			Integer owner = coordinator.keyOwners.get(ids[i]);
			if ( owner != null && owner.intValue() == playerId ) {
				// we relinquished this token. Find another.
				Serializable token = null;
				Integer newOwnerId = null;
				// The search stops at the first player holding a token for this mode.
				for ( int k = 0; k < coordinator.lobby.getMaxPlayers() &&
						token == null; k++ ) {
					token = coordinator.playerKeys[k].get(ids[i]);
					if ( token != null )
						newOwnerId = k;
				}
					
				if ( token == null ) {
					// nobody else holds the key; remove ownership.
					coordinator.keyOwners.remove(ids[i]);
					coordinator.clients.broadcast(gameUpdate.setAsAuthTokenRevoked(ids[i]),
						coordinator.lobby.getPlayersConnected());

					// Finally cancel all queued starts of this game.
					cancelGamesWithPlayer(ids[i]);
						
				} else {
					// switch ownership to this key
					coordinator.keyOwners.put(ids[i], newOwnerId);
					coordinator.clients.broadcast(gameUpdate.setAsAuthToken(ids[i], token),
						coordinator.lobby.getPlayersConnected());
				}
			}
		}
	}
	
	// marks the indicated player as ACTIVE, handling any unblocked games
	// and relaying information to connected users
	private void setPlayerActive(int playerId) {
		coordinator.lobby.setPlayerActive(playerId);
		// Broadcast to others.
		boolean[] includes = coordinator.lobby.getPlayersConnected();
		coordinator.clients.broadcast( gameUpdate.setAsPlayerStatuses(
				coordinator.lobby.getPlayerStatuses()), includes );
		
		// Held starts are released before new ones are attempted, so players already in a pending
		// launch are not regrouped.
		launchReadyGamesOf(playerId);
		tryStartAllGames();
	}
	
	// marks the indicated player as IDLE, holding their queued games
	// and relaying information to connected users
	private void setPlayerIdle(int playerId) {
		coordinator.lobby.setPlayerInactive(playerId);
		
		// broadcast
		boolean[] includes = coordinator.lobby.getPlayersConnected();
		coordinator.clients.broadcast( gameUpdate.setAsPlayerStatuses(
				coordinator.lobby.getPlayerStatuses()), includes );
		
		removeGamesOf(playerId);
	}
	
	// marks the indicated player as LEFT, holding their queued games
	// and relaying information to connected users.
	private void setPlayerLeft(int playerId) {
		coordinator.lobby.setPlayerInactive(playerId);
		
		// broadcast
		boolean[] includes = coordinator.lobby.getPlayersConnected();
		coordinator.clients.broadcast( gameUpdate.setAsPlayerStatuses(
				coordinator.lobby.getPlayerStatuses()), includes );
		
		removeGamesOf(playerId);
	}

	/*
	 * Sends the full lobby state to the given player.
	 * Returns 'true' if the player's connection reports status 3 afterwards,
	 * false otherwise or if the pipeline was disconnected. 
	 */
	public boolean sendLobbyState(int playerId, boolean isContinuation) {
		
		// record the player's name and nonce.
		coordinator.lobby.setPlayerName( playerId, coordinator.clients.getClient(playerId).getName() );
		coordinator.lobby.setPlayerNonce( playerId, coordinator.clients.getClient(playerId).getNonce() );
		
		try {

			// send lobby header
			coordinator.clients.getClient(playerId).send(
					gameUpdate.setAsLobbyHeader(coordinator.lobbyTitle, coordinator.lobbySubtitle) );

			// send lobby status
			coordinator.clients.getClient(playerId).send( gameUpdate.setAsLobbyStatus(
					coordinator.lobbyLabel,
					coordinator.lobby.getLobbyName(),
					coordinator.lobby.getLobbyType(),
					coordinator.lobby.getMaxPlayers(), 
					coordinator.lobby.getLobbyOptions(),
					null,
					coordinator.lobby.getLobbyFlags() ) );			

			// player ID number
			coordinator.clients.getClient(playerId).send( gameUpdate.setAsPersonalSlot(playerId) );

			// greetings, once the player knows the lobby's size and its slot
			coordinator.clients.getClient(playerId).send(gameUpdate.setAsWelcome());

			// Send list of game numbers currently available so they
			// can vote.
			coordinator.clients.getClient(playerId).send( 
					gameUpdate.setAsGameModeList( coordinator.lobby.getGameModes() ) );

			// This snapshot is taken before the player is marked connected, so the new player is
			// included only if already flagged connected.
			boolean[] recipients = coordinator.lobby.getPlayersConnected();

			// Broadcast the new player's name to everyone
			if ( isContinuation )
				coordinator.clients.broadcast( gameUpdate.setAsPlayerName(
						playerId, coordinator.clients.getClient(playerId).getName()),
								recipients );
			
			// Send existing player names to the new guy.
			for ( int k = 0; k < recipients.length; k++ ) {
				if ( recipients[k] ) {
					String name =
						coordinator.lobby.getPlayerName(k);
					coordinator.clients.getClient(playerId).send(
							gameUpdate.setAsPlayerName(k, name) );
				}
			}
						
			if ( coordinator.shareNonces ) {
				if ( isContinuation ) {
					// Broadcast the new player's nonce to the existing.
					gameUpdate.setAsPlayerNonce(playerId, 
							coordinator.clients.getClient(playerId).getNonce());
					coordinator.clients.broadcast(gameUpdate, recipients);
				}

				// send nonces to the new player.
				for ( int k = 0; k < recipients.length; k++ ) {
					if ( recipients[k] ) {
						gameUpdate.setAsPlayerNonce(k, coordinator.clients.getClient(k).getNonce());
						coordinator.clients.getClient(playerId).send(gameUpdate);
					}
				}
			}

			// send our key list, using the token of the player
			// who owns each key.
			int[] ids = coordinator.lobby.getGameModes();
			for ( int j = 0; j < ids.length; j++ ) {
					
				Integer game = ids[j];
				// A key is sent only if it has an owner and that owner still holds a token for it.
				Integer playerIndex = coordinator.keyOwners.get(game);
				if ( playerIndex != null ) {
					Serializable token = null;
					// we need to search for the actual token
					// associated with the player.
					token = coordinator.playerKeys[playerIndex.intValue()].get(game);
					if ( token != null )
						coordinator.clients.getClient(playerId).send(
								gameUpdate.setAsAuthToken(ids[j], token));
				}
			}

			// send the votes for each game in the lobby.
			for ( int j = 0; j < ids.length; j++ ) {
				coordinator.clients.getClient(playerId).send( gameUpdate.setAsGameModeVotes(ids[j], coordinator.lobby.getVotes( ids[j] ) ) );
			}
			
			// send the queued starts with the players involved.
			int[] gameId = new int[coordinator.lobby.getMaxPlayers()];
			int[] startId = new int[coordinator.lobby.getMaxPlayers()];
			long[] startTime = new long[coordinator.lobby.getMaxPlayers()];
			boolean[][] pList = new boolean[coordinator.lobby.getMaxPlayers()][coordinator.lobby.getMaxPlayers()];
			int used = coordinator.lobby.getLaunches(gameId, startId, 
					startTime, pList, null, null);
			for ( int k = 0; k < used; k++ ) {
				gameUpdate.setAsLaunch(gameId[k], startId[k], startTime[k], pList[k]);
				coordinator.clients.getClient(playerId).send(gameUpdate);
			}
			
			// Send the state of this player and others.
			this.gameUpdate.setAsPlayerState(playerId, coordinator.playerStates[playerId]);
			coordinator.clients.getClient(playerId).send(gameUpdate);
			if ( isContinuation )
				coordinator.clients.broadcast( gameUpdate, recipients );
			for ( int i = 0; i < recipients.length; i++ )
				if ( recipients[i] )
					coordinator.clients.getClient(playerId).send(
							gameUpdate.setAsPlayerState(i, coordinator.playerStates[i]));
			
			// mark the player connected and active.
			coordinator.lobby.setPlayerConnected(playerId, true);
			coordinator.lobby.setPlayerActive(playerId);
			
			// broadcast liveness to others
			if ( isContinuation ) {
				coordinator.clients.broadcast( this.gameUpdate.setAsPlayersConnected(
						coordinator.lobby.getPlayersConnected() ),
						coordinator.lobby.getPlayersConnected() );
				// broadcast new "active" status
				coordinator.clients.broadcast( this.gameUpdate.setAsPlayerStatuses(
						coordinator.lobby.getPlayerStatuses() ),
						coordinator.lobby.getPlayersConnected() );
			} else {
				coordinator.clients.getClient( playerId ).send(
						gameUpdate.setAsPlayersConnected(coordinator.lobby.getPlayersConnected() ) );
				// send them the status of all other players
				coordinator.clients.getClient( playerId ).send(
						gameUpdate.setAsPlayerStatuses(coordinator.lobby.getPlayerStatuses() ) );
			}
	
			// signal that the lobby state is complete
			coordinator.clients.getClient(playerId).send(gameUpdate.setAsLobbyReady());

			// Returns true only if the connection reports status 3 after the ready message; an
			// IllegalStateException during sending gives false.
			return coordinator.clients.getClient(playerId).getStatus() == 3;
			
		} catch ( IllegalStateException e ) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/*
	 * Sets up the handler managed by this class.
	 * 
	 * This allows others to send Messages to this handler,
	 * but the Thread will handle it (thereby allowing
	 * blocking operations).
	 */
	@Override
	public void run() {
		Log.v("LobbyCoordinator", "Lobby thread starting!");
		
		// Initialize the Looper for this thread,
		// set up our handler,
		// and start the Looping.
		Looper.prepare();
		// The handler must be built after Looper.prepare() because it binds to the calling
		// thread's looper; until this line runs, handler is null and anything that posts or
		// removes messages would fail.
		handler = new LobbyHandler(this);
		// This blocks for the life of the thread, dispatching queued messages one at a time.
		Looper.loop();
	}
}
