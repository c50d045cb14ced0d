/*
 * Checks how BackgroundSectionIndexer maps three backgrounds, two STANDARD and one PASTEL, to its
 * three named sections.
 */
package com.taldedor.quantro.view.options;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldedor.quantro.content.Background;
import com.taldedor.quantro.content.Background.Template;

import org.junit.Test;

public class BackgroundSectionIndexerTest {

	@Test
	public void sectionsFollowTemplatesAndAnEmptyOneStartsWhereTheNextDoes() {
		BackgroundSectionIndexer indexer = new BackgroundSectionIndexer(new Background[] {
				new Background(Template.STANDARD, 0), new Background(Template.STANDARD, 1), new Background(Template.PASTEL, 0) });
		assertArrayEquals(new Object[] { "Standard", "Vivid", "Pastel" }, indexer.getSections());
		// Vivid holds nothing, so it starts where Pastel does, at 2; section 3, one past the end,
		// maps to the count 3.
		assertEquals(0, indexer.getPositionForSection(0));
		assertEquals(2, indexer.getPositionForSection(1));
		assertEquals(2, indexer.getPositionForSection(2));
		assertEquals(3, indexer.getPositionForSection(3));
		assertEquals(0, indexer.getSectionForPosition(1));
		// Position 2 maps straight to Pastel, section 2, skipping the empty Vivid; position 3 is
		// past the end and gives -1.
		assertEquals(2, indexer.getSectionForPosition(2));
		assertEquals(-1, indexer.getSectionForPosition(3));
		assertTrue(indexer.isSectionStart(0) && indexer.isSectionStart(2));
		assertFalse(indexer.isSectionStart(1) || indexer.isSectionStart(3));
	}
}
