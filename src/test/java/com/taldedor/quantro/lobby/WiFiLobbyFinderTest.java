/*
 * Checks WiFiLobbyFinder against a UDP socket on the loopback that answers scans through
 * LobbyScanThread.answerScans on a thread of its own. The listener turns each callback into a
 * string on a queue, and next reads them in order. Each test can so check the sequence of found,
 * updated and lost events.
 */
package com.taldedor.quantro.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WiFiLobbyFinderTest {

	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	private final LobbyFinderListener listener = new LobbyFinderListener() {
		public void onLobbyFound(WiFiLobbyFinder f, String url, WiFiLobbyFinder.LobbyDescription d) {
			// The port shown is the 5555 given to answerScans, not the UDP socket's own port.
			events.add("found " + d.getLobbyName() + " " + d.getNumPeople() + "/" + d.getMaxPeople() + " "
					+ ((InetSocketAddress) d.getSocketAddress()).getPort());
		}

		public void onLobbyLost(WiFiLobbyFinder f, String url) {
			events.add("lost");
		}

		public void onLobbyUpdated(WiFiLobbyFinder f, String url, WiFiLobbyFinder.LobbyDescription d) {
			events.add("updated");
		}
	};

	/**
	 * Port 0 binds any free port; the test closes the returned socket to stop the lobby answering.
	 */
	private DatagramSocket host(final Lobby lobby, int port) throws Exception {
		final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		new Thread() {
			public void run() {
				LobbyScanThread.answerScans(socket, new Nonce(), lobby, System.currentTimeMillis(), 5555);
			}
		}.start();
		return socket;
	}

	private String next() throws InterruptedException {
		// Returns null after five seconds with nothing queued, so a missing event fails the next
		// assertion instead of blocking.
		return events.poll(5, TimeUnit.SECONDS);
	}

	@Test(timeout = 20000)
	public void lobbyFoundByScanUpdatedThenLost() throws Exception {
		Lobby lobby = new Lobby(4, new int[0]);
		lobby.setLobbyName("room");
		// One of four slots connected shows as 1/4.
		lobby.setPlayerConnected(0, true);
		DatagramSocket socket = host(lobby, 0);
		LobbyScanThread.scanAddress = InetAddress.getLoopbackAddress();
		// Timings of 200 and 1000 here, against 60000 in the probe test, let the repeated scans
		// and the loss happen within this test.
		WiFiLobbyFinder finder = new WiFiLobbyFinder(listener, 0, socket.getLocalPort(), 200, 1000, new ContextWrapper(null));
		assertTrue(finder.startScan());
		assertEquals("found room 1/4 5555", next());
		assertEquals("updated", next());
		assertEquals(1, finder.getLobbies().size());
		socket.close();
		events.clear();
		// After the socket closes, any number of updated events may come before lost; a null from
		// next fails the assertEquals inside the loop.
		for (String e = next(); !"lost".equals(e); e = next())
			assertEquals("updated", e);
		assertTrue(finder.getLobbies().isEmpty());
		finder.stopScan();
		// With the socket closed and the scan stopped, a probe of the loopback finds no lobby.
		assertFalse(finder.probeHost("127.0.0.1"));
	}

	@Test(timeout = 20000)
	public void lobbyFoundByProbe() throws Exception {
		// Takes a free UDP port and releases it, so that the host can bind the same port after the
		// finder's first scan has missed it.
		DatagramSocket free = new DatagramSocket(0);
		int port = free.getLocalPort();
		free.close();
		LobbyScanThread.scanAddress = InetAddress.getLoopbackAddress();
		WiFiLobbyFinder finder = new WiFiLobbyFinder(listener, 0, port, 60000, 60000, new ContextWrapper(null));
		finder.startScan();
		Thread.sleep(300); // the scan at the start finds nobody
		DatagramSocket socket = host(new Lobby(2, new int[0]), port);
		// The probe reports the lobby through onLobbyFound; the lobby has no name set and nobody
		// connected, hence 0/2.
		assertTrue(finder.probeHost("127.0.0.1"));
		assertEquals("found  0/2 5555", next());
		finder.stopScan();
		socket.close();
	}
}
