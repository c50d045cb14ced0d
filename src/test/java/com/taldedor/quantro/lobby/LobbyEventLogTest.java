/*
 * Logs a chat and then a join in a preallocated log of ten, and checks that the chat reads back
 * with its text and type 6, while the id two past it, the one after the join, is still empty.
 */
package com.taldedor.quantro.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LobbyEventLogTest {

	@Test
	public void chatIsLoggedAndTheNextIdIsNotYetAnEvent() {
		LobbyEventLog log = new LobbyEventLog(10).preallocate();
		int id = log.logChat(1, "bob", "hello", 1, null);
		log.logPlayerJoined(0, "ann", 1, null);
		assertEquals("hello", log.getEvent(id).text);
		assertEquals(6, log.getEvent(id).type);
		assertNull(log.getEvent(id + 2));
	}
}
