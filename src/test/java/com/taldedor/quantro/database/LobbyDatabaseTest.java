/*
 * Inserts an internet lobby into the lobby database and follows it through expiry, renewal and
 * deletion. expireBefore moves the lobby out of getLobbies into the offline set, update brings it
 * back, and deleteBefore removes it only once it has expired.
 */
package com.taldedor.quantro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldedor.quantro.QuantroApplication;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.InternetLobby;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyDatabaseTest {

	@Test
	public void storedLobbiesExpireThenGo() throws Exception {
		LobbyDatabase db = new LobbyDatabase(QuantroApplication.getInstance());
		db.open();
		InternetLobby lobby = InternetLobby.newInternetLobby(new Nonce(), true, false, 1);
		db.insert(lobby);
		assertTrue(db.contains(lobby));
		assertTrue(db.getLobbies().get(0).getNonce().matches(lobby.getNonce()));

		Date later = new Date(System.currentTimeMillis() + 60000);
		db.deleteBefore(later); // not expired yet: kept
		db.expireBefore(later);
		assertEquals(0, db.getLobbies().size());
		// The expired lobby is still stored and loads as offline.
		assertEquals(1, db.loadOffline().size());
		db.update(lobby); // seen again: live
		assertEquals(1, db.getLobbies().size());

		db.expireBefore(later);
		db.deleteBefore(new Date(System.currentTimeMillis() + 60000));
		assertFalse(db.contains(lobby));
		db.close();
	}
}
