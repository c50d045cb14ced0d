/*
 * Checks that WiFiLobbySectionIndexer puts full lobbies in a section after the open ones, with no
 * section beyond.
 */
package com.taldedor.quantro.view.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.WiFiLobbyFinder.LobbyDescription;

import org.junit.Test;

public class WiFiLobbySectionIndexerTest {

	/**
	 * A lobby with players of max seated; the other fields are fixed.
	 */
	private static LobbyDescription lobby(int players, int max) {
		return new LobbyDescription(null, new Nonce(), "room", 0, players, max);
	}

	@Test
	public void fullLobbiesFollowTheOpenOnesAndNoSectionFollowsThem() {
		WiFiLobbySectionIndexer indexer = new WiFiLobbySectionIndexer(null,
				new LobbyDescription[] { lobby(1, 2), lobby(0, 4), lobby(2, 2) });
		// Lobbies 1/2 and 0/4 are open, at positions 0 and 1 in section 0. Lobby 2/2 is full and
		// starts section 1 at position 2, and section 2 has no position, so it gives -1.
		assertEquals(0, indexer.getSectionForPosition(1));
		assertEquals(1, indexer.getSectionForPosition(2));
		assertFalse(indexer.isSectionStart(1));
		assertTrue(indexer.isSectionStart(2));
		assertEquals(2, indexer.getPositionForSection(1));
		assertEquals(-1, indexer.getPositionForSection(2));
	}
}
