package com.taldedor.quantro.content;

import java.util.ArrayList;

/**
 * A background that the game screen draws behind the blocks: one of the
 * shades of a template.  The art is a placeholder, a solid colour per shade.
 */
public class Background {

	/**
	 * The background sets; the options list has a section for each, in this order.
	 */
	public enum Template {
		STANDARD, VIVID, PASTEL
	}

	private static final String[] TEMPLATE_NAMES = { "Standard", "Vivid", "Pastel" };

	private static final int[][] COLORS = {
			{ 0xFF101018, 0xFF1C2838, 0xFF2A2A2A },
			{ 0xFF1E4FA0, 0xFF8A1E6E, 0xFF1E8A4A },
			{ 0xFF8FA8C8, 0xFFC8A08F, 0xFFA0C89A } };

	private final Template template;
	private final int shade;

	public Background(Template template, int shade) {
		this.template = template;
		this.shade = shade;
	}

	public Template getTemplate() {
		return template;
	}

	/**
	 * The colour of the placeholder art.
	 */
	public int getColor() {
		return COLORS[template.ordinal()][shade];
	}

	/**
	 * Whether the background has a picture to draw (a sprite cache keeps bitmaps only for such);
	 * every placeholder has one.
	 */
	public boolean hasPicture() {
		return true;
	}

	public String getName() {
		return getTemplateName(template) + " " + (shade + 1);
	}

	public static String getTemplateName(Template template) {
		return TEMPLATE_NAMES[template.ordinal()];
	}

	public static boolean areEqual(Background a, Background b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Every background, ordered by template.
	 */
	public static ArrayList<Background> all() {
		ArrayList<Background> all = new ArrayList<Background>();
		for (Template template : Template.values())
			for (int shade = 0; shade < COLORS[template.ordinal()].length; shade++)
				all.add(new Background(template, shade));
		return all;
	}

	/**
	 * The background that toString names, or null for a name that names none.
	 */
	public static Background fromString(String name) {
		for (Background background : all())
			if (background.toString().equals(name))
				return background;
		return null;
	}

	@Override
	public String toString() {
		return template + ":" + shade;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Background && ((Background) o).template == template && ((Background) o).shade == shade;
	}

	@Override
	public int hashCode() {
		return template.ordinal() * 31 + shade;
	}
}
