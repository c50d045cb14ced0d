/*
 * Runs the lobby client against a LobbyWebServer that is started before each test and stopped
 * after it, with the lobby server preference pointed at its URL. A LobbyOpener creates a work
 * order and confirms it to get a lobby it owns. The tests then list, join, maintain, host and
 * close lobbies, and check the error codes and reasons given for refusals and for an unreachable
 * server.
 */
package com.taldedor.quantro.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldedor.quantro.QuantroApplication;
import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.exception.CommunicationErrorException;
import com.taldedor.quantro.lobby.exception.RequestErrorException;
import com.taldedor.quantro.utils.VersionCheck;
import com.taldedor.servers.LobbyWebServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetLobbyTest {

	private LobbyWebServer server;

	@Before
	public void startServer() throws Exception {
		// The preference is set right after the server starts, so every request in the test goes
		// to this server.
		server = new LobbyWebServer(new InetSocketAddress("127.0.0.1", 9));
		QuantroPreferences.setLobbyServer(QuantroApplication.getInstance(), server.getUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Each call gives a new opener for a public, non-private lobby, hosted and named by ann, for
	 * up to four players.
	 */
	private static LobbyOpener opener() {
		return new LobbyOpener().setHost("ann").setName("ann").setDescription("").setPublic(true)
				.setPrivate(false).setMaxPlayers(4);
	}

	/**
	 * Fetches the list with a timeout argument of 5000 and returns the lobby whose nonce matches,
	 * or null if none does; 'all' is passed straight to fetchLobbies.
	 */
	private static InternetLobby listed(Nonce nonce, boolean all) throws Exception {
		ArrayList<InternetLobby> lobbies = new ArrayList<InternetLobby>();
		InternetLobby.fetchLobbies(lobbies, null, all, 5000);
		for (InternetLobby l : lobbies)
			if (l.getNonce().matches(nonce))
				return l;
		return null;
	}

	@Test
	public void openedLobbyIsListedJoinedAndClosed() throws Exception {
		LobbyOpener opener = opener();
		// createWorkOrder comes first, and confirm turns the order into a lobby, with error code 0
		// on success.
		MutableInternetLobby mine = opener.confirm(opener.createWorkOrder());
		assertNotNull(mine);
		assertEquals(0, opener.getErrorCode());
		assertTrue(mine.isLocal());

		InternetLobby listed = listed(mine.getNonce(), false);
		assertEquals(4, listed.getMaxPlayers());
		assertEquals(0, listed.getJoinResponse());

		// a second player joins by the invitation link
		InternetLobby invited = LobbyUrl.parseUrl(LobbyUrl.toUrl(mine));
		assertEquals(1, invited.getInvitationStatus());
		invited.refresh();
		assertTrue(invited.isReady());

		mine.close();
		// After close the lobby is gone from the list; refreshAll then gives the invited copy join
		// response 2 and the unknown lobby status -1.
		assertNull(listed(mine.getNonce(), false));
		ArrayList<InternetLobby> both = new ArrayList<InternetLobby>();
		both.add(invited);
		both.add(InternetLobby.newInternetLobby(new Nonce(), true, false, 0));
		InternetLobby.refreshAll(both, 5000);
		assertEquals(2, invited.getJoinResponse());
		assertEquals(-1, both.get(1).getStatus());
	}

	@Test
	public void hostKeepsItsLobbyAndOpensGames() throws Exception {
		LobbyOpener opener = opener();
		MutableInternetLobby mine = opener.confirm(opener.createWorkOrder());
		// Maintaining, opening a game and hosting all succeed for the owner, and findMatch then
		// returns an active session on the loopback host.
		mine.confirmMaintain(mine.maintainRequest());
		assertEquals(0, mine.confirmOpenGame(mine.openGameRequest()).getStatus());
		mine.host();
		LobbySession session = mine.findMatch("ann", null);
		assertEquals("127.0.0.1", session.getHost());
		assertTrue(session.isActive());

		MutableInternetLobby other = mine.copy();
		// A copy with a different edit key is refused by host with error 2 and reason bad_key.
		other.mEditKey = new Nonce();
		try {
			other.host();
			fail();
		} catch (CommunicationErrorException e) {
			assertEquals(2, e.getError());
			assertEquals(LobbyReason.fromString("bad_key"), e.getReason());
		}
		mine.close();
		// Once the lobby is closed, building a maintain request throws RequestErrorException with
		// error -1.
		try {
			mine.maintainRequest();
			fail();
		} catch (RequestErrorException e) {
			assertEquals(-1, e.getError());
		}
	}

	@Test
	public void refusalsAndFailuresGiveTheirCodes() throws Exception {
		// While the server runs, fetchVersionCode returns 1.
		assertEquals(1, VersionCheck.fetchVersionCode());

		// a work order is used up by its confirmation
		LobbyOpener opener = opener();
		LobbyWorkOrder order = opener.createWorkOrder();
		assertNotNull(opener.confirm(order));
		// Confirming the same order a second time returns null, with error 2 and reason bad_order.
		assertNull(opener.confirm(order));
		assertEquals(2, opener.getErrorCode());
		assertEquals(LobbyReason.fromString("bad_order"), opener.getError());

		// a lobby without its settings is not asked for
		LobbyOpener bare = new LobbyOpener();
		// The order comes from a configured opener, but confirming it on an opener with no
		// settings returns null with error -1.
		assertNull(bare.confirm(opener().createWorkOrder()));
		assertEquals(-1, bare.getErrorCode());

		// With the server stopped, the version check returns -1, and createWorkOrder returns null
		// with error 1.
		server.stop();
		assertEquals(-1, VersionCheck.fetchVersionCode());
		assertNull(opener.createWorkOrder());
		assertEquals(1, opener.getErrorCode());
	}
}
