package com.taldedor.quantro.communications.nonce;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A string of bytes that names a session, a player, a lobby or a challenge.
 * Its text form is lower-case hex, two digits a byte.
 */
public class Nonce implements Serializable, Comparable<Nonce> {

	private static final long serialVersionUID = 1L;

	/**
	 * The empty nonce: stands where no nonce is known.
	 */
	public static final Nonce NONE = new Nonce(new byte[0]);

	private static final SecureRandom random = new SecureRandom();

	private final byte[] bytes;

	/**
	 * A random nonce of 16 bytes.
	 */
	public Nonce() {
		this(16);
	}

	/**
	 * A random nonce of the given number of bytes.
	 */
	public Nonce(int length) {
		bytes = new byte[length];
		random.nextBytes(bytes);
	}

	/**
	 * Parses the text form that toString() gives.
	 */
	public Nonce(String s) throws IOException {
		if (s == null || s.length() % 2 != 0)
			throw new IOException("Not a nonce: " + s);
		bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IOException("Not a nonce: " + s);
			bytes[i] = (byte) (hi * 16 + lo);
		}
	}

	/**
	 * Reads length bytes at offset.
	 */
	public Nonce(byte[] b, int offset, int length) {
		bytes = Arrays.copyOfRange(b, offset, offset + length);
	}

	private Nonce(byte[] b) {
		bytes = b;
	}

	/**
	 * The nonce of length bytes that every device derives from the same string (SHA-256,
	 * rehashed for more than 32 bytes).
	 */
	public static Nonce fromString(String s, int length) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] b = new byte[length];
			byte[] hash = s.getBytes(StandardCharsets.UTF_8);
			for (int off = 0; off < length; off += hash.length) {
				hash = digest.digest(hash);
				System.arraycopy(hash, 0, b, off, Math.min(hash.length, length - off));
			}
			return new Nonce(b);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public int byteLength() {
		return bytes.length;
	}

	public byte getByte(int index) {
		return bytes[index];
	}

	/**
	 * Writes the bytes at offset and returns the offset after them.
	 */
	public int writeBytes(byte[] b, int offset) {
		System.arraycopy(bytes, 0, b, offset, bytes.length);
		return offset + bytes.length;
	}

	/**
	 * Whether b holds this nonce's bytes at offset.
	 */
	public boolean matchesBytes(byte[] b, int offset) {
		if (offset < 0 || offset + bytes.length > b.length)
			return false;
		for (int i = 0; i < bytes.length; i++)
			if (b[offset + i] != bytes[i])
				return false;
		return true;
	}

	public boolean matches(Nonce other) {
		return other != null && Arrays.equals(bytes, other.bytes);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Nonce && matches((Nonce) o);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public int compareTo(Nonce other) {
		return Arrays.compareUnsigned(bytes, other.bytes);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		return sb.toString();
	}
}
