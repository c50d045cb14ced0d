/*
 * Checks that a body built from a kind, a nonce and optional text prints to a string that parse
 * reads back, and that parse returns null for other text.
 */
package com.taldedor.quantro.communications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldedor.quantro.communications.nonce.Nonce;

import org.junit.Test;

public class QuantroSMSMessageBodyTest {

	@Test
	public void formatParsesBackAndOtherTextIsNoQMessage() throws Exception {
		Nonce n = new Nonce();
		QuantroSMSMessageBody challenge = QuantroSMSMessageBody.parse(new QuantroSMSMessageBody(0, n, "beat me\nif you can").toString());
		assertTrue(challenge.isChallenge());
		assertEquals(n, challenge.getNonce());
		// The printed form is Q and the kind, a colon, the nonce, then a space and the text; the
		// newline inside the text survives the round trip.
		assertEquals("Q0:" + n + " beat me\nif you can", challenge.toString());
		QuantroSMSMessageBody refusal = QuantroSMSMessageBody.parse(new QuantroSMSMessageBody(3, n, null).toString());
		assertTrue(refusal.isRefusal());
		assertEquals(n, refusal.getNonce());

		assertNull(QuantroSMSMessageBody.parse("See you at 8"));
		assertNull(QuantroSMSMessageBody.parse("Q7:" + n));
	}
}
