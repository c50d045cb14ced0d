package com.taldedor.quantro.main;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.taldedor.gameserver.GameServer;
import com.taldedor.quantro.communications.connection.ClientConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.Lobby;
import com.taldedor.quantro.lobby.LobbyClientCommunications;
import com.taldedor.quantro.lobby.LobbyClientDelegate;
import com.taldedor.quantro.lobby.LobbyCoordinator;
import com.taldedor.quantro.lobby.LobbyDelegate;
import com.taldedor.quantro.lobby.LobbyEventLog;
import com.taldedor.quantro.lobby.messages.LobbyMessage;
import com.taldedor.quantro.model.modes.ModeRegistry;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Keeps a lobby going while its room is shown, and past the room's own life: the lobby client
 * (this device's player, whose delegate is the room) and, where this device hosts the lobby, the
 * host (a LobbyCoordinator on LOBBY_PORT, answering WiFi scans on SCAN_PORT). The room binds to
 * it (LocalBinder).
 */
public class LobbyService extends Service implements LobbyDelegate {

	private static final String TAG = "LobbyService";

	/**
	 * The port of a hosted WiFi lobby's connections, and the port where its host answers scans.
	 */
	public static int LOBBY_PORT = 47520;
	public static int SCAN_PORT = 47521;

	public class LocalBinder extends Binder {
		public LobbyService getService() {
			return LobbyService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	private LobbyCoordinator coordinator;
	private Nonce hostedNonce;
	private Lobby lobby;
	private LobbyEventLog eventLog;
	private ClientConnection connection;
	private LobbyClientCommunications communications;
	private GameServer gameServer;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stop();
	}

	/**
	 * Hosts a WiFi lobby of the multiplayer modes (once; later calls return the same lobby's
	 * nonce). Throws where its ports can't be opened.
	 */
	public synchronized Nonce host(String name, int maxPlayers) throws Exception {
		if (coordinator == null) {
			Lobby hosted = new Lobby(maxPlayers, ModeRegistry.getMultiplayerModeIds());
			hosted.setLobbyName(name);
			Nonce nonce = new Nonce();
			LobbyCoordinator c = new LobbyCoordinator(this, hosted, nonce, LOBBY_PORT);
			c.start(SCAN_PORT);
			coordinator = c;
			hostedNonce = nonce;
		}
		return hostedNonce;
	}

	public synchronized boolean isHosting() {
		return coordinator != null;
	}

	/**
	 * Joins the lobby (of maxPlayers) at address as the named player; delegate (held weakly) hears the lobby's
	 * news. A client already running is left first.
	 */
	public synchronized void join(SocketAddress address, Nonce lobbyNonce, int maxPlayers, String name, LobbyClientDelegate delegate)
			throws Exception {
		leave();
		lobby = new Lobby(maxPlayers, ModeRegistry.getMultiplayerModeIds());
		eventLog = new LobbyEventLog();
		Nonce personal = new Nonce();
		connection = new ClientConnection(address, LobbyMessage.class, lobbyNonce, personal, name);
		communications = new LobbyClientCommunications(delegate, lobby, eventLog, lobbyNonce, personal, name, new Hashtable());
		communications.setConnection(connection);
		communications.start();
	}

	/**
	 * Stops this device's player; a hosted lobby stays.
	 */
	public synchronized void leave() {
		if (communications != null)
			communications.stop();
		communications = null;
	}

	/**
	 * Leaves, closes a hosted lobby, and ends the service.
	 */
	public synchronized void stop() {
		leave();
		if (coordinator != null)
			coordinator.stop();
		coordinator = null;
		if (gameServer != null)
			gameServer.stop();
		gameServer = null;
		stopSelf();
	}

	public synchronized Lobby getLobby() {
		return lobby;
	}

	public synchronized LobbyEventLog getEventLog() {
		return eventLog;
	}

	public synchronized LobbyClientCommunications getCommunications() {
		return communications;
	}

	/**
	 * Sends a chat line as this device's player.
	 */
	public synchronized void sendChat(String text) {
		if (connection != null && lobby.playerSlot >= 0)
			connection.adoptConnection(new LobbyMessage().setAsTextMessage(lobby.playerSlot, text));
	}

	/**
	 * Turns this device's vote for mode on or off.
	 */
	public synchronized void vote(int mode, boolean vote) {
		if (communications == null)
			return;
		lobby.setLocalVote(mode, vote);
		communications.requestVoteStart();
	}

	/*
	 * The host's delegate.
	 */

	/**
	 * Starts the game server (the stand-in) for the launched game on a free port of this device,
	 * taking the players flagged by their lobby nonces in slot order; the players reach it on the
	 * loopback. A server of an earlier launch is stopped.
	 */
	public boolean requestGameServer(LobbyCoordinator coordinator, int mode, boolean[] players,
			Nonce[] playerNonces, SocketAddress[] addresses) {
		ArrayList<Nonce> in = new ArrayList<Nonce>();
		for (int i = 0; i < players.length; i++)
			if (players[i])
				in.add(playerNonces[i]);
		try {
			int port;
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			Nonce game = new Nonce();
			GameServer server = new GameServer(port, game, in.toArray(new Nonce[in.size()]));
			if (gameServer != null)
				gameServer.stop();
			gameServer = server;
			server.start();
			coordinator.gameSettings = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
			coordinator.gameExtras = game;
			return true;
		} catch (Exception e) {
			Log.w(TAG, "no game server for a launch of mode " + mode, e);
			return false;
		}
	}

	public boolean requiresAuthToken(int mode) {
		return false;
	}

	public String getGameModeInfo(LobbyCoordinator coordinator, int mode) {
		return ModeRegistry.getModeDescription(mode);
	}

	public boolean isAuthTokenValid(int mode, Serializable token) {
		return true;
	}
}
