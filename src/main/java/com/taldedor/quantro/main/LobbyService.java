package com.taldedor.quantro.main;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.taldedor.gameserver.GameServer;
import com.taldedor.quantro.communications.connection.ClientConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.lobby.Lobby;
import com.taldedor.quantro.lobby.LobbyClientCommunications;
import com.taldedor.quantro.lobby.LobbyClientDelegate;
import com.taldedor.quantro.lobby.LobbyCoordinator;
import com.taldedor.quantro.lobby.LobbyDelegate;
import com.taldedor.quantro.lobby.LobbyEventLog;
import com.taldedor.quantro.lobby.LobbySession;
import com.taldedor.quantro.lobby.LobbyWorkOrder;
import com.taldedor.quantro.lobby.MutableInternetLobby;
import com.taldedor.quantro.lobby.messages.LobbyMessage;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.utils.WifiMonitor;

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

	/**
	 * How often a hosted internet lobby reports to the lobby server.
	 */
	public static int KEEP_ALIVE_MILLIS = 20000;

	private LobbyCoordinator coordinator;
	private Thread keeper;
	private Nonce hostedNonce;
	private Lobby lobby;
	private LobbyEventLog eventLog;
	private ClientConnection connection;
	private LobbyClientCommunications communications;
	private GameServer gameServer;
	private MutableInternetLobby hostedInternet;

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
		return host(name, maxPlayers, null);
	}

	/**
	 * Hosts the internet lobby opened on the lobby server, under its nonce, and keeps it alive
	 * there until the lobby closes; null hosts a WiFi lobby.
	 */
	public synchronized Nonce host(String name, int maxPlayers, MutableInternetLobby internet) throws Exception {
		if (coordinator == null) {
			final Lobby hosted = new Lobby(maxPlayers, ModeRegistry.getMultiplayerModeIds());
			hosted.setLobbyName(name);
			Nonce nonce = internet == null ? new Nonce() : internet.getNonce();
			LobbyCoordinator c = new LobbyCoordinator(this, hosted, nonce, LOBBY_PORT);
			c.start(SCAN_PORT);
			if (internet != null)
				keepAlive(internet, hosted);
			hostedInternet = internet;
			coordinator = c;
			hostedNonce = nonce;
		}
		return hostedNonce;
	}

	/**
	 * Every KEEP_ALIVE_MILLIS the lobby server hears how many players the hosted lobby has, and
	 * the lobby is maintained; when the lobby is left the server closes it.
	 */
	private void keepAlive(final MutableInternetLobby internet, final Lobby hosted) {
		keeper = new Thread() {
			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						internet.setPlayerCount(hosted.getPresentPlayerCount());
						internet.host();
						LobbyWorkOrder order = internet.maintainRequest();
						while (!order.isValid())
							order.waitFor(1000);
						internet.confirmMaintain(order);
						Thread.sleep(KEEP_ALIVE_MILLIS);
					}
				} catch (InterruptedException e) {
				} catch (Exception e) {
					Log.w(TAG, "the lobby server lost the lobby", e);
				}
				try {
					internet.close();
				} catch (Exception e) {
					Log.w(TAG, "the lobby server could not close the lobby", e);
				}
			}
		};
		keeper.start();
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
		join(address, lobbyNonce, maxPlayers, name, delegate, null);
	}

	/**
	 * Joins as above; an internet lobby is the lobby's model (null for a WiFi lobby).
	 */
	public synchronized void join(SocketAddress address, Nonce lobbyNonce, int maxPlayers, String name, LobbyClientDelegate delegate,
			InternetLobby internet) throws Exception {
		leave();
		lobby = new Lobby(maxPlayers, ModeRegistry.getMultiplayerModeIds());
		if (internet != null) {
			internet.copyFrom(lobby);
			lobby = internet;
		}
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
		if (keeper != null)
			keeper.interrupt();
		keeper = null;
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
			connection.sendMessage(new LobbyMessage().setAsTextMessage(lobby.playerSlot, text));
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
	 * taking the players flagged by their lobby nonces in slot order; the players reach it at this
	 * device's WiFi address. A server of an earlier launch is stopped. The game of an internet lobby is opened on
	 * the lobby server, and its players meet the game server through the match-making server of the
	 * host's match ticket, whose address they are sent.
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
			// players on other devices reach it at this device's WiFi address; with no WiFi, only this device plays
			int wifi = new WifiMonitor(this).getWifiIpAddress();
			SocketAddress address = new InetSocketAddress(wifi == 0 ? InetAddress.getLoopbackAddress()
					: InetAddress.getByName(WifiMonitor.ipAddressToString(wifi)), port);
			GameServer server;
			if (hostedInternet == null)
				server = new GameServer(port, game, in.toArray(new Nonce[in.size()]));
			else {
				LobbyWorkOrder order = hostedInternet.openGameRequest();
				while (!order.isValid())
					order.waitFor(1000);
				game = hostedInternet.confirmOpenGame(order).getNonce();
				LobbySession ticket = hostedInternet.findMatch(game.toString(), null);
				address = new InetSocketAddress(ticket.getHost(), ticket.getPort());
				server = new GameServer(address, hostedInternet, game, in.toArray(new Nonce[in.size()]));
			}
			synchronized (this) {
				// a lobby closed meanwhile gets no game server
				if (this.coordinator != coordinator)
					return false;
				if (gameServer != null)
					gameServer.stop();
				gameServer = server;
				server.start();
			}
			coordinator.gameSettings = address;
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
