package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.connection.AbstractConnection;
import com.taldedor.quantro.communications.connection.CommunicationsDelegate;
import com.taldedor.quantro.communications.connection.ServerConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.messages.LobbyMessage;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.Hashtable;

/**
 * Hosts a lobby on this device: each slot is an open connection offer on the lobby's port,
 * matched by the lobby's nonce; a LobbyThread keeps the lobby's state with the players who join,
 * and the delegate finds game servers for its launches. Finders' scans (LobbyScanThread) are
 * answered on the listen port with the lobby's description.
 */
public class LobbyCoordinator {

	final int numPlayers;
	int gameCounter;
	final Lobby lobby;
	final Clients clients;
	final WeakReference<LobbyDelegate> delegate;
	int hostPlayer;
	boolean hostIsArbiter;

	/**
	 * Set by the delegate's requestGameServer: the game server's address (and an arbiter's) and
	 * the game's nonce, sent to the players launched.
	 */
	public SocketAddress gameSettings;
	public SocketAddress arbiterSettings;
	public Nonce gameExtras;

	final Hashtable<Integer, Integer> keyOwners = new Hashtable<Integer, Integer>();
	final Hashtable<Integer, Serializable>[] playerKeys;

	boolean lobbyInfoHidden;
	String lobbyTitle;
	String lobbySubtitle;
	String lobbyLabel;
	boolean shareNonces;
	final int[] playerStates;

	private final Nonce nonce;
	private final int port;
	private final long created = System.currentTimeMillis();
	private LobbyThread thread;
	private DatagramSocket scanSocket;

	/**
	 * A lobby (its name, size and modes) hosted on port, which players reach with its nonce.
	 */
	public LobbyCoordinator(LobbyDelegate delegate, Lobby lobby, Nonce nonce, int port) {
		this.delegate = new WeakReference<LobbyDelegate>(delegate);
		this.lobby = lobby;
		this.nonce = nonce;
		this.port = port;
		numPlayers = lobby.getMaxPlayers();
		clients = new Clients();
		playerKeys = new Hashtable[numPlayers];
		for (int i = 0; i < numPlayers; i++)
			playerKeys[i] = new Hashtable<Integer, Serializable>();
		playerStates = new int[numPlayers];
	}

	/**
	 * Opens the lobby's slots, and answers scans on listenPort.
	 */
	public synchronized void start(int listenPort) throws Exception {
		thread = new LobbyThread(this);
		thread.start();
		while (thread.handler == null)
			Thread.sleep(10);
		for (int i = 0; i < numPlayers; i++) {
			clients.slots[i] = new Client(i);
			clients.slots[i].connect();
		}
		scanSocket = new DatagramSocket(listenPort);
		new Thread() {
			@Override
			public void run() {
				LobbyScanThread.answerScans(scanSocket, nonce, lobby, created, port);
			}
		}.start();
	}

	public synchronized void stop() {
		scanSocket.close();
		thread.handler.getLooper().quit();
		for (Client c : clients.slots)
			c.disconnect();
	}

	/**
	 * The players' connections, by slot.
	 */
	class Clients {
		final Client[] slots = new Client[numPlayers];

		int size() {
			return slots.length;
		}

		Client getClient(int slot) {
			return slots[slot];
		}

		void broadcast(LobbyMessage m) {
			broadcast(m, null);
		}

		/**
		 * Sends m to each connected player flagged in to (every one for null).
		 */
		void broadcast(LobbyMessage m, boolean[] to) {
			for (int i = 0; i < slots.length; i++) {
				if ((to == null || to[i]) && slots[i].getState() == 3) {
					try {
						slots[i].send(m);
					} catch (IllegalStateException e) {
						// just gone
					}
				}
			}
		}
	}

	/**
	 * A slot: an open offer on the lobby's port, then the connection of the player who took it.
	 */
	class Client extends ServerConnection implements CommunicationsDelegate {
		final int slot;

		Client(int slot) throws IllegalAccessException, InstantiationException {
			super(port, LobbyMessage.class, nonce, null, true, true);
			this.slot = slot;
			setObserver(this);
			activate();
		}

		void send(LobbyMessage m) {
			sendMessage(m);
		}

		String getName() {
			return getDisplayName();
		}

		Nonce getNonce() {
			return getPersonalNonce();
		}

		int getStatus() {
			return getState();
		}

		private void post(int what) {
			thread.handler.obtainMessage(what, slot, 0).sendToTarget();
		}

		@Override
		public void onConnectionAvailable(AbstractConnection connection) {
			post(LobbyHandler.JOINED);
		}

		@Override
		public void onConnectionReady(AbstractConnection connection) {
			post(LobbyHandler.MESSAGE);
		}

		@Override
		public void onConnectionError(AbstractConnection connection) {
			post(LobbyHandler.LEFT);
		}

		@Override
		public void onConnectionLost(AbstractConnection connection) {
			post(LobbyHandler.LEFT);
		}

		@Override
		public void onConnectionClosed(AbstractConnection connection) {
			post(LobbyHandler.LEFT);
		}

		@Override
		public void onConnectionFailed(AbstractConnection connection) {
		}
	}
}
