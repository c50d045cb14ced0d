/*
 * Turns a new internet lobby into an invitation URL and parses it back, checking that the nonce
 * and the itinerant and public flags survive, then parses two bare tokens.
 */
package com.taldedor.quantro.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldedor.quantro.communications.nonce.Nonce;

import org.junit.Test;

public class LobbyUrlTest {

	@Test
	public void invitationUrlRoundTrip() {
		Nonce nonce = new Nonce();
		// With these arguments the lobby is itinerant and not public, and its token ends in :i.
		String url = LobbyUrl.toUrl(InternetLobby.newInternetLobby(nonce, false, true, 2));
		assertEquals("http://lobbies.example/game/lobby/l?l=" + nonce + ":i", url);
		InternetLobby lobby = LobbyUrl.parseUrl(url);
		assertTrue(lobby.getNonce().matches(nonce));
		assertTrue(lobby.isItinerant());
		assertFalse(lobby.isPublic());
		// a bare token gets the prefix; one without a type is no lobby
		assertTrue(LobbyUrl.parseUrl("l=" + nonce + ":u").isPublic());
		assertNull(LobbyUrl.parseUrl(nonce.toString()));
	}
}
