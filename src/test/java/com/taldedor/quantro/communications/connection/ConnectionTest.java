/*
 * Runs server and client connections over loopback TCP and checks how nonces pair them, how
 * messages pass both ways, and which states each side reaches on refusal or failed set-up. Each
 * server is built, activated and told to connect before a client dials it. The helpers poll
 * getState and getMessage with bounded waits, so a wrong outcome fails an assertion instead of
 * hanging.
 */
package com.taldedor.quantro.communications.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldedor.quantro.communications.CoordinationMessage;
import com.taldedor.quantro.communications.Message2;
import com.taldedor.quantro.communications.nonce.Nonce;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class ConnectionTest {

	private final Nonce game = new Nonce();
	private final Nonce personal = new Nonce();

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static ServerConnection listen(int port, Class type, Nonce local, Nonce personal) throws Exception {
		ServerConnection server = new ServerConnection(port, type, local, personal, true, false);
		server.activate();
		server.connect();
		Thread.sleep(300); // the port listener binds
		return server;
	}

	private static ClientConnection dial(int port, Class type, Nonce local, Nonce personal) throws Exception {
		ClientConnection client = new ClientConnection(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), type, local, personal, "me");
		client.activate();
		client.connect();
		return client;
	}

	/**
	 * Polls up to 150 times at 50 ms, about 7.5 s, then asserts, so a state that is never reached
	 * fails with the last state seen.
	 */
	private static void awaitState(AbstractConnection c, int state) throws InterruptedException {
		for (int i = 0; i < 150 && c.getState() != state; i++) Thread.sleep(50);
		assertEquals(state, c.getState());
	}

	/**
	 * Waits up to 100 polls of 50 ms, about 5 s, and fails if the result is still null.
	 */
	private static Message2 awaitMessage(AbstractConnection c) throws InterruptedException {
		Message2 m = c.getMessage();
		for (int i = 0; i < 100 && m == null; i++) {
			Thread.sleep(50);
			m = c.getMessage();
		}
		assertNotNull(m);
		return m;
	}

	@Test(timeout = 15000)
	public void connectionsMatchedByNonceExchangeMessagesBothWays() throws Exception {
		int port = freePort();
		// two offers share the port; each client reaches the one with its personal nonce
		Nonce otherPersonal = new Nonce();
		ServerConnection other = listen(port, CoordinationMessage.class, game, otherPersonal);
		ServerConnection server = listen(port, CoordinationMessage.class, game, personal);
		ClientConnection client = dial(port, CoordinationMessage.class, game, personal);
		awaitState(client, 3);
		awaitState(server, 3);
		// The offer with the other personal nonce stays at state 1, since no client for it has
		// dialed yet.
		assertEquals(1, other.getState());
		assertEquals("me", server.getDisplayName());
		// Dialing with the other personal nonce now moves that offer to state 3 as well, so the
		// first client did not take it.
		ClientConnection otherClient = dial(port, CoordinationMessage.class, game, otherPersonal);
		awaitState(other, 3);
		otherClient.disconnect();
		other.disconnect();

		client.sendMessage(new CoordinationMessage().forName("hello"));
		assertEquals("hello", awaitMessage(server).getString());
		server.sendMessage(new CoordinationMessage().forPersonalNonce(2, personal));
		Message2 reply = awaitMessage(client);
		assertEquals(2, reply.getPlayer());
		assertTrue(personal.matches(reply.getPersonalNonce()));

		// Closing the client side is what moves the server to state 5.
		client.disconnect();
		awaitState(server, 5);
		server.disconnect();
	}

	@Test(timeout = 15000)
	public void wrongNonceIsRefused() throws Exception {
		int port = freePort();
		ServerConnection server = listen(port, CoordinationMessage.class, game, personal);
		ClientConnection client = dial(port, CoordinationMessage.class, new Nonce(), personal);
		// A game nonce the server does not share leaves the client at state 2, while the server
		// stays at state 1, free for another client.
		awaitState(client, 2);
		assertEquals(1, server.getState());
		server.disconnect();
	}

	@Test(timeout = 15000)
	public void failedSetUpFailsTheConnectionAndFreesTheOffer() throws Exception {
		int port = freePort();
		// Message2 is abstract: the client's connection can't be set up
		ServerConnection server = listen(port, CoordinationMessage.class, game, personal);
		ClientConnection client = dial(port, Message2.class, game, personal);
		awaitState(client, 2);
		// The server side was set up, the client side was not, and the server ends at state 5.
		awaitState(server, 5);

		port = freePort();
		// Reversed: here the server side cannot be set up, and it ends at state 2.
		server = listen(port, Message2.class, game, personal);
		client = dial(port, CoordinationMessage.class, game, personal);
		awaitState(server, 2);
		Thread.sleep(500); // the listener, left without offers, stops
		// Binding a new ServerSocket on this port throws if the listener still holds it, so this
		// line fails the test unless the listener has stopped.
		new ServerSocket(port).close();
		client.disconnect();
	}
}
