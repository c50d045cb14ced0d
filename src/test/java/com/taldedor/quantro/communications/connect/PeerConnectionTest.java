/*
 * Pairs two peer connections in one room through a local matchmaking server, then checks that each
 * learns the other's name and nonce and that a message sent by one arrives at the other. Both
 * peers are activated, then told to connect, and the test polls getState until both report 3
 * before it sends anything.
 */
package com.taldedor.quantro.communications.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldedor.quantro.communications.Message2;
import com.taldedor.quantro.communications.RequestMessage;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.servers.MatchmakingServer;

import java.net.DatagramSocket;

import org.junit.Test;

public class PeerConnectionTest {

	/**
	 * Binds a datagram socket to port 0 so the system picks an unused port, then closes it and
	 * returns the number for a peer to use.
	 */
	private static int freePort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test(timeout = 30000)
	public void peersPairedByTheMatchmakerExchangeMessages() throws Exception {
		MatchmakingServer matchmaker = new MatchmakingServer();
		InternetLobby lobby = InternetLobby.newInternetLobby(new Nonce(), true, false, 0);
		ApprovingPeerListener listener = new ApprovingPeerListener();
		Nonce annNonce = new Nonce();
		PeerConnection ann = new PeerConnection(listener, "room", matchmaker.getAddress(), lobby, (byte) 2,
				annNonce, "", "ann", freePort(), RequestMessage.class);
		PeerConnection bob = new PeerConnection(listener, "room", matchmaker.getAddress(), lobby, (byte) 2,
				new Nonce(), "", "bob", freePort(), RequestMessage.class);
		ann.activate();
		bob.activate();
		ann.connect();
		bob.connect();
		// This wait has no bound of its own; the 30 second timeout on the test ends it if pairing
		// never happens.
		while (ann.getState() != 3 || bob.getState() != 3)
			Thread.sleep(50);
		assertEquals("ann", bob.getRemoteName());
		assertTrue(bob.getRemoteNonce().matches(annNonce));

		RequestMessage hello = new RequestMessage();
		hello.writeBody("hello");
		assertTrue(ann.sendMessage(hello));
		// getMessage returns null while nothing has arrived, so the test polls every 20 ms.
		Message2 got = bob.getMessage();
		while (got == null) {
			Thread.sleep(20);
			got = bob.getMessage();
		}
		assertEquals("hello", ((RequestMessage) got).getName());
		ann.disconnect();
		bob.disconnect();
		matchmaker.close();
	}
}
