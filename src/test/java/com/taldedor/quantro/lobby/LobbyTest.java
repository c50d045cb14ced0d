/*
 * Runs a whole lobby on the loopback: a LobbyCoordinator hosts a two-player lobby, a
 * WiFiLobbyFinder scan finds it, and two Player objects join it through LobbyClientCommunications,
 * chat, and vote one mode into a launch. The coordinator's LobbyDelegate supplies a game server
 * address and nonce, and these come back to each player's delegate in its launch callback. Each
 * step waits through await on state that the communications threads write. The order of joins,
 * votes and waits decides the slots and the outcome.
 */
package com.taldedor.quantro.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.os.SystemClock;

import com.taldedor.quantro.communications.connection.AbstractConnection;
import com.taldedor.quantro.communications.connection.ClientConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.messages.LobbyMessage;
import com.taldedor.quantro.model.modes.ModeRegistry;

import java.io.Serializable;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

	static final int MODE = ModeRegistry.MODE_MULTI_QUANTRO_A;
	/**
	 * The game server address the host's delegate hands out; the test only compares it with what
	 * the players are told, in the launch strings.
	 */
	static final SocketAddress SERVER = new InetSocketAddress(InetAddress.getLoopbackAddress(), 7);
	/**
	 * A nonce made per test and given to the coordinator as gameExtras; both launch strings must
	 * carry it back.
	 */
	final Nonce game = new Nonce();

	/**
	 * Polls up to 500 times, 20 ms apart, so for about 10 seconds, then asserts once more so that
	 * a condition still false fails the test.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * A player's device: its lobby, log and communications, and what it was told.
	 */
	static class Player implements LobbyClientDelegate {
		final Lobby lobby = new Lobby(2, new int[] { MODE });
		final LobbyEventLog log = new LobbyEventLog();
		final ClientConnection connection;
		final LobbyClientCommunications communications;
		/**
		 * Volatile because the communications threads set these through the callbacks below while
		 * the test thread polls them in await.
		 */
		volatile boolean welcomed;
		volatile String launch;

		Player(String name, LobbyFinder.LobbyDescription found) throws Exception {
			Nonce personal = new Nonce();
			// The connection and the communications share the lobby nonce from the scan and a
			// fresh personal nonce for this player.
			connection = new ClientConnection(found.getSocketAddress(), LobbyMessage.class, found.getLobbyNonce(), personal, name);
			communications = new LobbyClientCommunications(this, lobby, log, found.getLobbyNonce(), personal, name, new Hashtable());
			communications.setConnection(connection);
			communications.start();
		}

		String lastChat() {
			ArrayList<LobbyEvent> events = new ArrayList<LobbyEvent>();
			String chat = null;
			// getEventSlice fills the list from event 0 and returns the count. The loop keeps
			// overwriting chat, so the latest type-6 event wins, formatted as name: text, and null
			// means no chat yet; type 6 is what logChat records, as LobbyEventLogTest checks.
			for (int i = 0, n = log.getEventSlice(events, 0); i < n; i++)
				if (events.get(i).type == 6) chat = events.get(i).name + ": " + events.get(i).text;
			return chat;
		}

		public void onWelcomed() { welcomed = true; }
		/**
		 * The two launch callbacks record which kind of launch arrived, with its mode, nonce and
		 * address, so the test can tell a hosted launch from a direct one.
		 */
		public void onGameLaunchHosted(int id, int mode, boolean[] players, Nonce nonce, SocketAddress address) {
			launch = "hosted " + mode + " " + nonce + " " + address;
		}
		public void onGameLaunchDirect(int id, int mode, boolean[] players, Nonce nonce, SocketAddress address) {
			launch = "direct " + mode + " " + nonce + " " + address;
		}
		public void onLobbyFinished() {}
		public void onPlayerLeft(int slot) {}
		public void onPlayerStatusChanged(int slot, int status) {}
		public void onGameLaunch(int id, int mode, boolean[] players) {}
		public void onGameLaunchWithPeerNonce(int id, int mode, boolean[] p, Nonce n, Nonce peer, SocketAddress a) {}
		public void onAuthTokenReceived(int mode, Serializable token) {}
		public void onNameReceived(int slot, String name) {}
		public void onCommunicationsAttached(AbstractConnection connection) {}
		public void onLobbySizeChanged(int size) {}
		public void onGameModeMessage(int mode, String message) {}
		public void onNotWelcome() {}
		public void onSlotAssigned(int slot) {}
		public void onGameLaunchRelayed(int id, int mode, boolean[] p, Nonce n, SocketAddress a) {}
		public void onKicked(int slot, String message) {}
		/**
		 * Callbacks the test does not check are left empty; the timeout is fixed at five seconds
		 * and the reported slot at 0 for both players.
		 */
		public long getTimeoutMillis() { return 5000; }
		public void onAuthTokenRequested(int mode) {}
		public int getCurrentSlot() { return 0; }
		public void onConnectionEnded() {}
	}

	/**
	 * Host side: every game request is granted with SERVER and the test's nonce written onto the
	 * coordinator, no mode needs an auth token, and any token is accepted.
	 */
	final LobbyDelegate host = new LobbyDelegate() {
		public boolean requestGameServer(LobbyCoordinator c, int mode, boolean[] players, Nonce[] nonces, SocketAddress[] addresses) {
			c.gameSettings = SERVER;
			c.gameExtras = game;
			return true;
		}
		public boolean requiresAuthToken(int mode) { return false; }
		public String getGameModeInfo(LobbyCoordinator c, int mode) { return null; }
		public boolean isAuthTokenValid(int mode, Serializable token) { return true; }
	};

	@Test(timeout = 30000)
	public void playersJoinChatAndVoteAGameIntoLaunch() throws Exception {
		// Binding port 0 and closing the socket gets a free TCP port for the coordinator; the same
		// is done below for the UDP scan port, which the coordinator and the finder share.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		DatagramSocket udp = new DatagramSocket(0);
		int scanPort = udp.getLocalPort();
		udp.close();
		Nonce lobbyNonce = new Nonce();
		Lobby hosted = new Lobby(2, new int[] { MODE });
		hosted.setLobbyName("room");
		LobbyCoordinator coordinator = new LobbyCoordinator(host, hosted, lobbyNonce, port);
		coordinator.start(scanPort);
		Thread.sleep(300); // the port listener binds

		// the players find the lobby on the loopback and join it
		final Hashtable<String, WiFiLobbyFinder.LobbyDescription> found = new Hashtable<>();
		// Aims the scan at the loopback address, where the coordinator answers.
		LobbyScanThread.scanAddress = InetAddress.getLoopbackAddress();
		WiFiLobbyFinder finder = new WiFiLobbyFinder(new LobbyFinderListener() {
			public void onLobbyFound(WiFiLobbyFinder f, String id, WiFiLobbyFinder.LobbyDescription d) { found.put(id, d); }
			public void onLobbyUpdated(WiFiLobbyFinder f, String id, WiFiLobbyFinder.LobbyDescription d) {}
			public void onLobbyLost(WiFiLobbyFinder f, String id) {}
		}, 0, scanPort, 5000, 15000, new ContextWrapper(null));
		finder.startScan();
		await(() -> found.size() == 1);
		finder.stopScan();
		// The finder keys each lobby by its lobby nonce's string, which this lookup relies on.
		WiFiLobbyFinder.LobbyDescription lobby = found.get(lobbyNonce.toString());
		assertEquals("room", lobby.getLobbyName());

		// Ann is welcomed before bob connects, which gives ann slot 0 and bob slot 1, as asserted
		// below.
		final Player ann = new Player("ann", lobby);
		await(() -> ann.welcomed);
		final Player bob = new Player("bob", lobby);
		await(() -> bob.welcomed);
		// Ann only learns of bob after her own welcome, so this waits for both his name and his
		// connected flag in her copy of the lobby.
		await(() -> "bob".equals(ann.lobby.getPlayerName(1)) && ann.lobby.getPlayersConnected()[1]);
		assertEquals("ann", bob.lobby.getPlayerName(0));
		assertEquals("room", bob.lobby.getLobbyName());
		assertEquals(1, bob.lobby.playerSlot);
		await(() -> java.util.Arrays.equals(new int[] { 1, 1 }, bob.lobby.getPlayerStatuses()));	// the statuses may follow the welcome

		// Bob sends the chat straight on his connection, naming his own slot 1; it reaches ann's
		// log through the coordinator.
		bob.connection.sendMessage(new LobbyMessage().setAsTextMessage(1, "hello"));
		await(() -> "bob: hello".equals(ann.lastChat()));

		// One vote of two does not launch: bob sees ann's vote, and ann has still heard of no
		// launch.
		ann.lobby.setLocalVote(MODE, true);
		ann.communications.requestVoteStart();
		await(() -> bob.lobby.getVotes(MODE)[0]);
		assertEquals(null, ann.launch);
		bob.lobby.setLocalVote(MODE, true);
		bob.communications.requestVoteStart();
		// With both votes in, the host's lobby and ann's copy both mark the players as in the
		// launch before its countdown runs.
		await(() -> hosted.isPlayerInLaunch(0) && ann.lobby.isPlayerInLaunch(1));
		SystemClock.sleep(6000); // the launch's countdown
		await(() -> ann.launch != null && bob.launch != null);
		// Slot 0 is told of a hosted launch and slot 1 of a direct one, both carrying the nonce
		// and address that the delegate set in requestGameServer.
		assertEquals("hosted " + MODE + " " + game + " " + SERVER, ann.launch);
		assertEquals("direct " + MODE + " " + game + " " + SERVER, bob.launch);

		ann.communications.stop();
		bob.communications.stop();
		coordinator.stop();
	}
}
