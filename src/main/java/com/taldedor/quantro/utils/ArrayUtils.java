/*
 * Keeps three-dimensional working arrays sized like a byte array of blocks, and clears, tests or
 * copies them. Fitting hands back the old array whenever its three lengths match, so a reused
 * array still holds its old contents until it is cleared.
 */
package com.taldedor.quantro.utils;

import com.taldedor.quantro.core.BlockCodes;

/**
 * Allocation, copying and clearing of the arrays the game systems work on.
 */
public class ArrayUtils {

	/**
	 * Returns 'old' if it has the shape of 'like', otherwise a new array of that shape.
	 */
	public static boolean[][][] fitBooleans(boolean[][][] old, byte[][][] like) {
		// Sizes are read only at index 0, so 'like' must be non-empty in each dimension or
		// indexing it throws.
		if (old != null && old.length == like.length && old[0].length == like[0].length && old[0][0].length == like[0][0].length)
			return old;
		return new boolean[like.length][like[0].length][like[0][0].length];
	}

	public static byte[][][] fitBytes(byte[][][] old, byte[][][] like) {
		if (old != null && old.length == like.length && old[0].length == like[0].length && old[0][0].length == like[0][0].length)
			return old;
		return new byte[like.length][like[0].length][like[0][0].length];
	}

	public static void clear(boolean[][][] a) {
		for (boolean[][] plane : a)
			for (boolean[] row : plane)
				java.util.Arrays.fill(row, false);
	}

	/**
	 * Fills with BlockCodes.EMPTY rather than zero, so a cleared cell reads as an empty block.
	 */
	public static void clearBytes(byte[][][] a) {
		for (byte[][] plane : a)
			for (byte[] row : plane)
				java.util.Arrays.fill(row, BlockCodes.EMPTY);
	}

	public static boolean isAllFalse(boolean[][][] a) {
		for (boolean[][] plane : a)
			for (boolean[] row : plane)
				for (boolean b : row)
					if (b) return false;
		// An array with no elements counts as all false.
		return true;
	}

	public static int[] duplicate(int[] a) {
		return a.clone();
	}

	public static byte[][][] duplicate(byte[][][] a) {
		// Each row is cloned, so writing to the copy leaves 'a' unchanged.
		byte[][][] b = new byte[a.length][a[0].length][];
		for (int l = 0; l < a.length; l++)
			for (int r = 0; r < a[0].length; r++)
				b[l][r] = a[l][r].clone();
		return b;
	}
}
