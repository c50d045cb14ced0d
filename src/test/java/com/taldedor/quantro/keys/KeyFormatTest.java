/*
 * Checks which key code texts the bracket checks accept. It then builds an XL key from bracketed
 * text with spaces and checks that only the body is stored and that the key prints back with
 * brackets and no spaces.
 */
package com.taldedor.quantro.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The forms of key codes that manual key entry accepts.
 */
public class KeyFormatTest {

	@Test
	public void codesNeedBracketsTheirPrefixAndFourBytesOfBase64() {
		assertTrue(QuantroXLKey.isBracketedXLKey("[XL: QUJDREVGR0g]"));
		// Spaces outside the brackets and around the prefix are accepted.
		assertTrue(QuantroXLKey.isBracketedXLKey(" [ XL:QUJDRA ] "));
		// A missing bracket, a body the check rejects, or the PROMO prefix each makes
		// isBracketedXLKey false, while PromotionalKey accepts only the PROMO form.
		assertFalse(QuantroXLKey.isBracketedXLKey("XL: QUJDREVGR0g"));
		assertFalse(QuantroXLKey.isBracketedXLKey("[XL: QUJDREVGR0g"));
		assertFalse(QuantroXLKey.isBracketedXLKey("[XL: abc]"));
		assertFalse(QuantroXLKey.isBracketedXLKey("[XL: ab$dEFGH]"));
		assertFalse(QuantroXLKey.isBracketedXLKey("[PROMO: QUJDREVGR0g]"));
		assertTrue(PromotionalKey.isWellFormed("[PROMO: QUJDREVGR0g]"));
		assertFalse(PromotionalKey.isWellFormed("[XL: QUJDREVGR0g]"));
	}

	@Test
	public void storedCodesAreTheBareBodyAndAreWrappedAgainForTheServer() throws Exception {
		Key key = new QuantroXLKeyBuilder().setKeyFromString("[ XL: QUJDREVGR0g ]", null, null, null)
				.setAndroidID("device").build();
		assertEquals("QUJDREVGR0g", key.getKey());
		assertEquals("[XL:QUJDREVGR0g]", key.toBracketedString());
	}
}
