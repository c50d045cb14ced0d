/*
 * Checks that a nonce's text form parses back to a matching nonce and that malformed text is
 * refused with IOException. It also checks that fromString derives the same nonce from the same
 * input, that the ordering of two nonces is consistent, and that the bytes it writes into a packet
 * match it there.
 */
package com.taldedor.quantro.communications.nonce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

public class NonceTest {

	@Test
	public void textFormParsesBackAndBadTextIsRefused() throws IOException {
		Nonce n = new Nonce(4);
		assertEquals(8, n.toString().length());
		assertTrue(n.matches(new Nonce(n.toString())));
		assertFalse(n.matches(new Nonce()));
		for (String bad : new String[] { "abc", "zz00" }) {
			try {
				new Nonce(bad);
				throw new AssertionError(bad);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void peersDeriveTheSameNonceAndOrder() {
		Nonce a = Nonce.fromString("ann+secret", 32);
		Nonce b = Nonce.fromString("bob+secret", 32);
		assertEquals(a, Nonce.fromString("ann+secret", 32));
		assertEquals(32, a.byteLength());
		assertEquals(Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)));
		byte[] packet = new byte[40];
		// writeBytes returns the offset just past the nonce: 1 + 32 = 33.
		assertEquals(33, a.writeBytes(packet, 1));
		assertTrue(a.matchesBytes(packet, 1));
		assertFalse(b.matchesBytes(packet, 1));
	}
}
