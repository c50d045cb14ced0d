package com.taldedor.quantro.core;

/**
 * The codes of the blocks that fill a field's cells. EMPTY is 0, so a freshly allocated field
 * is empty. Pieces are drawn with SOLID_RANGE_FIRST plus their shape.
 */
public class BlockCodes {

	public static final byte EMPTY = 0;
	public static final byte BASE = 1;
	public static final byte SOLID_RANGE_FIRST = 2;
	public static final byte SOLID_RANGE_LAST = 8;
	public static final byte SOLID_EXTRA_1 = 9;
	public static final byte SOLID_EXTRA_2 = 10;
	public static final byte SOLID_EXTRA_3 = 11;
	public static final byte SOLID_EXTRA_4 = 12;
	public static final byte SOLID_EXTRA_5 = 13;
	public static final int NUM = 14;
}
