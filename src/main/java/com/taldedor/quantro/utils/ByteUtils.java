/*
 * Stores numbers big-endian at an offset. A long is two ints, high half first, and a double is its
 * IEEE bit pattern as a long, so each write reads back unchanged.
 */
package com.taldedor.quantro.utils;

/**
 * Reads and writes numbers in byte arrays, most significant byte first.
 */
public class ByteUtils {

	public static int readInt(byte[] b, int off) {
		// Masking with 0xff stops sign extension, so bytes 0x01 0x02 0x03 0x04 read as 0x01020304.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static void writeInt(int v, byte[] b, int off) {
		for (int i = 3; i >= 0; i--, v >>>= 8)
			b[off + i] = (byte) v;
	}

	public static long readLong(byte[] b, int off) {
		// The low int is masked to unsigned so its sign bits cannot overwrite the high half.
		return ((long) readInt(b, off) << 32) | (readInt(b, off + 4) & 0xffffffffL);
	}

	public static void writeLong(long v, byte[] b, int off) {
		writeInt((int) (v >>> 32), b, off);
		writeInt((int) v, b, off + 4);
	}

	public static double readDouble(byte[] b, int off) {
		return Double.longBitsToDouble(readLong(b, off));
	}

	public static void writeDouble(double v, byte[] b, int off) {
		writeLong(Double.doubleToLongBits(v), b, off);
	}
}
