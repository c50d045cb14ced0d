/*
 * Stores three received challenges in a Robolectric-backed database: one expired three days ago,
 * one expiring in an hour, one expiring in three days. It then checks that a repeat put keeps the
 * stored row, and covers the status and failure updates, the refresh of expiring rows and the
 * deletion of expired ones. The database is opened before any call and closed at the end.
 */
package com.taldedor.quantro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.taldedor.quantro.communications.Challenge;
import com.taldedor.quantro.communications.nonce.Nonce;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChallengeDatabaseTest {

	/**
	 * Each call gives a fresh nonce pair, so only the expiry differs between the test's
	 * challenges.
	 */
	private static Challenge received(long expires) {
		return new Challenge(new Nonce(), new Nonce(), new Date(), new Date(expires), null, "Ann", "555");
	}

	@Test
	public void storesUpdatesAndExpires() throws Exception {
		ChallengeDatabase db = new ChallengeDatabase(RuntimeEnvironment.getApplication());
		db.open();
		long now = System.currentTimeMillis();
		Challenge old = received(now - 3 * 86400000L), soon = received(now + 3600000L), later = received(now + 3 * 86400000L);
		db.putChallenge(old, false);
		db.putChallenge(soon, false);
		db.putChallenge(later, false);

		// a second put without replace keeps the stored row; update replaces it.
		Challenge again = new Challenge(new Nonce(), soon.getNonce(), new Date(), new Date(now), null, "Bob", "666");
		db.putChallenge(again, false);
		assertEquals("Ann", db.getChallenge(soon.getNonce()).getName());
		db.setStatus(soon.getNonce(), Challenge.STATUS_ACCEPTED);
		assertTrue(db.getChallenge(soon.getNonce()).isAccepted());
		db.recordSendFailure(later);
		assertTrue(db.getChallenge(later.getNonce()).isFailed());
		assertNull(db.getChallenge(new Nonce()));

		// only open challenges expiring before the date are due for a refresh.
		Date cutoff = new Date(now - 60000L);
		db.updateExpiredBefore(new Date(now + 86400000L));
		assertTrue(db.getChallenge(soon.getNonce()).wasUpdatedSince(cutoff));
		assertFalse(db.getChallenge(old.getNonce()).wasUpdatedSince(cutoff));
		assertTrue(db.getChallenge(later.getNonce()).wasUpdatedSince(cutoff));

		// only challenges expired before the date are forgotten.
		db.deleteExpiredBefore(new Date(now - 2 * 86400000L));
		// Only old expired more than two days before now, so it alone is deleted and two
		// challenges remain.
		assertFalse(db.hasChallenge(old.getNonce()));
		assertEquals(2, db.getChallengeCount());
		db.close();
	}
}
