/*
 * Covers GameMessage's wire format and ClientCommunications2 against a live GameServer on the
 * loopback. The first test writes one message of each type into one stream, reads them back in
 * order, and compares every read message and a copy of it by their bytes. The second connects two
 * clients and waits for their handshakes through each client's Recorder. It then relays one
 * client's dropped piece to the other, restarts the server so both reconnect, and finally has one
 * client quit.
 */
package com.taldedor.quantro.model.multiplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldedor.gameserver.GameServer;
import com.taldedor.quantro.communications.connection.ClientConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.engine.EngineTest.Recorder;
import com.taldedor.quantro.engine.actioncycle.ActionCycle;
import com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor;
import com.taldedor.quantro.model.descriptors.actioncycle.ActionSubDescriptor;
import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.game.GameSettings;
import com.taldedor.quantro.model.modes.ModeRegistry;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GameClientTest {

	static Game newGame() {
		return new Game(new GameInformation(new GameSettings(ModeRegistry.MODE_MULTI_QUANTRO_A)).finalizeConfiguration());
	}

	/**
	 * Serialises into a 64 KiB buffer and returns only the bytes written, so two messages compare
	 * by content.
	 */
	static byte[] bytes(GameMessage m) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(1 << 16);
		m.write(b);
		return Arrays.copyOf(b.array(), b.position());
	}

	@Test
	public void everyTypeIsWrittenReadAndCopiedBackEqual() throws Exception {
		Game game = newGame();
		// A set cell makes the full sync carry a non-empty field.
		game.board.field()[1][0][3] = 2;
		ActionCycleStateDescriptor occupancy = new ActionCycleStateDescriptor(1, 1);
		new ActionCycle(new NoOpClientCommunications(), 0, game).describeState(occupancy, true);
		occupancy.setHasGameInfo(false);	// as the client's are
		ActionSubDescriptor cells = new ActionSubDescriptor(2, 3);
		cells.cells[1][1][2] = 5;
		boolean[] players = { false, true, true };
		// The array is ordered so that each message's index is its type, which the loop below
		// asserts: 12 messages, types 0 to 11.
		GameMessage[] sent = { new GameMessage().forFullSync(1, 99, game), new GameMessage().forCellsAdded(players),
				new GameMessage().forCellsRemoved(players), new GameMessage().forGameOver(), new GameMessage().forPlayer(2),
				new GameMessage().forBytes(1, new byte[] { 1, 2, 3 }, 0, 3), new GameMessage().forOccupancy(1, occupancy),
				new GameMessage().forCellState(1, cells), new GameMessage().forPause(), new GameMessage().forResume(),
				new GameMessage().setDoubleValue(2.5), new GameMessage().forPlayerAt(1, 99) };
		ByteBuffer stream = ByteBuffer.allocate(1 << 16);
		for (GameMessage m : sent)
			m.write(stream);
		stream.flip();
		GameMessage copy = new GameMessage();
		copy.objects = new Serializable[20];	// longer than a full sync's
		// Every message is read into a new object, then copied into the one reused copy; copyFrom
		// returns that copy, and it must write the same bytes as the message that was sent.
		for (int type = 0; type < sent.length; type++) {
			GameMessage read = new GameMessage();
			assertTrue(read.read(stream));
			assertEquals(type, read.getType());
			assertArrayEquals(bytes(sent[type]), bytes((GameMessage) copy.copyFrom(read)));
		}
		// The reads consume exactly what was written, no byte more or less.
		assertEquals(0, stream.remaining());
	}

	/** Waits until the delegate has heard 'call' 'times' times. */
	static void await(Recorder r, String call, int times) throws InterruptedException {
		// Up to 200 polls 50 ms apart, about 10 seconds; the count must equal times exactly, so an
		// extra call fails too, and the failure message lists every call heard.
		for (int i = 0; i < 200 && Collections.frequency(r.calls, call) < times; i++)
			Thread.sleep(50);
		assertEquals(call + " in " + r.calls, times, Collections.frequency(r.calls, call));
	}

	/** Whether the port takes a connection (one that is closed at once and so never answers). */
	static boolean accepts(int port) {
		try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test(timeout = 60000)
	public void clientsHandShakeWithTheServerRelayTheirStatesAndConnectAgain() throws Exception {
		int port;
		// Binding port 0 and closing the socket gets a free port for the server, reused when the
		// server restarts.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Nonce nonce = new Nonce();
		Nonce[] personal = { new Nonce(), new Nonce() };
		GameServer server = new GameServer(port, nonce, personal);
		server.start();
		ClientCommunications2[] clients = new ClientCommunications2[2];
		Recorder[] recorders = { new Recorder(), new Recorder() };
		for (int p = 1; p >= 0; p--) {	// slots follow the personal nonces, not the order
			ClientCommunications2 cc = clients[p] = new ClientCommunications2();
			for (int slot = 0; slot < 2; slot++)
				new ActionCycle(cc, slot, newGame());
			cc.nonce = nonce;
			cc.personalNonce = personal[p];
			cc.name = "p" + p;
			cc.delegate = recorders[p];
			ClientConnection connection = new ClientConnection(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
					GameMessage.class, nonce, personal[p], cc.name);
			// The connection is activated before it is attached; attach returns the client, so
			// start can follow it.
			connection.activate();
			cc.attach(connection).start();
		}
		for (int p = 0; p < 2; p++) {
			await(recorders[p], "ready", 1);
			assertEquals(p, clients[p].playerSlot);
			// Each handshake reports statuses 1 and 3, the client's slot, both names, and the
			// cells-added flags for the two players.
			assertTrue(recorders[p].calls.containsAll(Arrays.asList("status1", "status3", "slot" + p,
					"name0p0", "name1p1", "added[true, true, false, false, false, false, false, false]")));
		}

		// player 0 drops a piece; its field reaches player 1's copy of game 0
		ActionCycle played = clients[0].actionCycles[0];
		// Player 0 advances, hard-drops the falling piece and advances again; the resulting field
		// is then polled for up to 5 seconds on player 1's copy of game 0.
		played.advance(0.3);
		played.getGame().actions.hardDrop();
		played.advance(0.1);
		byte[][][] field = played.getGame().board.field();
		byte[][][] copy = clients[1].actionCycles[0].getGame().board.field();
		for (int i = 0; i < 100 && !Arrays.deepEquals(field, copy); i++)
			Thread.sleep(50);
		assertTrue(Arrays.deepEquals(field, copy));
		assertTrue(Arrays.deepToString(copy).matches(".*[1-9].*"));	// the piece, locked

		// the server goes away and comes back; the clients connect again
		server.stop();
		for (Recorder r : recorders)
			await(r, "status5", 1);	// lost
		server = new GameServer(port, nonce, personal);
		server.start();
		for (int i = 0; i < 100 && !accepts(port); i++)	// listening, as it is when the real five seconds have passed
			Thread.sleep(50);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));	// the clients' delay before connecting again
		for (Recorder r : recorders)
			await(r, "ready", 2);

		// Stopping and joining client 0 leads to client 1 hearing quit0 once.
		clients[0].stop();
		clients[0].join();
		await(recorders[1], "quit0", 1);
		clients[1].stop();
		clients[1].join();
		server.stop();
	}
}
