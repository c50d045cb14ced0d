/*
 * Writes lobby messages into a buffer and reads them back into one shared LobbyMessage. It checks
 * a client start's fields, then checks that a kick read into the same object keeps no nonce or
 * flags from the start.
 */
package com.taldedor.quantro.lobby.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

public class LobbyMessageTest {

	private final LobbyMessage received = new LobbyMessage();

	/**
	 * Writes from the buffer's start, flips it so the read begins at the first written byte, and
	 * requires read to report success.
	 */
	private LobbyMessage roundTrip(LobbyMessage m) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(9000);
		m.write(b);
		b.flip();
		assertTrue(received.read(b));
		return received;
	}

	@Test
	public void startAndKickReadBackIntoOneReusedMessage() throws Exception {
		Nonce game = new Nonce();
		SocketAddress server = new InetSocketAddress(InetAddress.getLoopbackAddress(), 7);
		// A client start is type 25 and a kick -126; getFlags fills the given array and returns
		// the count, 2 here, and 0 for a kick even with a null array.
		LobbyMessage m = roundTrip(new LobbyMessage().setAsClientStart(3, 100, new boolean[] { true, false }, server, game));
		assertEquals(25, m.getType());
		assertEquals(3, m.getGameId());
		assertEquals(100, m.getGameMode());
		boolean[] flags = new boolean[2];
		assertEquals(2, m.getFlags(flags));
		assertArrayEquals(new boolean[] { true, false }, flags);
		assertTrue(game.matches(m.getNonce()));
		assertEquals(server, m.getAddress());

		m = roundTrip(new LobbyMessage().setAsKick(1, "bye"));
		assertEquals(-126, m.getType());
		assertEquals(1, m.getPlayerSlot());
		assertEquals("bye", m.getText());
		assertNull(m.getNonce());
		assertEquals(0, m.getFlags(null));
	}
}
