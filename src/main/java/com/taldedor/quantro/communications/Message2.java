package com.taldedor.quantro.communications;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;

/**
 * A message on a connection. On the wire: type, player and payload length (big-endian ints),
 * then the payload. Subclasses write and read the payload of their own (non-negative) types;
 * the negative types are the connection's own and carry a nonce and a string:
 * -125 nonce request, -123 personal nonce request, -121 name request, -118 nonce,
 * -126 personal nonce (player = slot), -119 name, -113 quit, -110 commit.
 */
public abstract class Message2 {

	protected int type;
	protected int player;
	protected byte[] payloadBuffer;
	protected byte[] shortBuffer;
	protected int payloadLength;

	private Nonce nonce;
	private String string;

	public int getType() {
		return type;
	}

	public int getPlayer() {
		return player;
	}

	public Nonce getNonce() {
		return nonce;
	}

	public Nonce getPersonalNonce() {
		return nonce;
	}

	public String getString() {
		return string;
	}

	protected void reset() {
		player = 0;
		payloadLength = 0;
		nonce = null;
		string = null;
	}

	public Message2 copyFrom(Message2 other) {
		type = other.type;
		player = other.player;
		payloadLength = other.payloadLength;
		nonce = other.nonce;
		string = other.string;
		return this;
	}

	public Message2 forExit() {
		reset();
		type = -113;
		return this;
	}

	public Message2 forNonce(Nonce nonce) {
		reset();
		type = -118;
		this.nonce = nonce;
		return this;
	}

	public Message2 forPersonalNonce(int slot, Nonce nonce) {
		reset();
		type = -126;
		player = slot;
		this.nonce = nonce;
		return this;
	}

	public Message2 forName(String name) {
		reset();
		type = -119;
		string = name;
		return this;
	}

	protected abstract void writePayload(Object target) throws IOException;

	protected abstract boolean readPayload(Object source) throws IOException, ClassNotFoundException;

	protected abstract int payloadSize();

	protected abstract int maxPayloadSize();

	/**
	 * Writes the whole message to target, a WritableByteChannel or a ByteBuffer.
	 */
	public void write(Object target) throws IOException {
		allocateBuffers();
		byte[] n = nonce == null ? null : new byte[nonce.byteLength()];
		if (n != null) nonce.writeBytes(n, 0);
		byte[] s = string == null ? null : string.getBytes(StandardCharsets.UTF_8);
		int size = type < 0 ? 8 + (n == null ? 0 : n.length) + (s == null ? 0 : s.length) : payloadSize();
		ByteBuffer.wrap(shortBuffer).putInt(type).putInt(player).putInt(size);
		writeBytes(target, shortBuffer, 0, 12);
		if (type >= 0) {
			writePayload(target);
			return;
		}
		writeArray(target, n);
		writeArray(target, s);
	}

	private void writeArray(Object target, byte[] b) throws IOException {
		ByteBuffer.wrap(shortBuffer).putInt(b == null ? -1 : b.length);
		writeBytes(target, shortBuffer, 0, 4);
		if (b != null) writeBytes(target, b, 0, b.length);
	}

	/**
	 * Reads one whole message from source, a blocking ReadableByteChannel or a ByteBuffer,
	 * into this one.
	 * Returns false at the end of the stream or on a malformed message.
	 */
	public boolean read(Object source) throws IOException, ClassNotFoundException {
		allocateBuffers();
		if (!readBytes(source, shortBuffer, 0, 12)) return false;
		ByteBuffer header = ByteBuffer.wrap(shortBuffer);
		reset();
		type = header.getInt();
		player = header.getInt();
		payloadLength = header.getInt();
		if (type >= 0) return readPayload(source);
		byte[] n = readArray(source);
		byte[] s = readArray(source);
		nonce = n == null ? null : new Nonce(n, 0, n.length);
		string = s == null ? null : new String(s, StandardCharsets.UTF_8);
		return payloadLength == 8 + (n == null ? 0 : n.length) + (s == null ? 0 : s.length);
	}

	private byte[] readArray(Object source) throws IOException {
		if (!readBytes(source, shortBuffer, 0, 4)) throw new IOException("end of stream");
		int len = ByteBuffer.wrap(shortBuffer).getInt();
		if (len < 0) return null;
		if (len > payloadLength) throw new IOException("malformed message");
		byte[] b = new byte[len];
		if (!readBytes(source, b, 0, len)) throw new IOException("end of stream");
		return b;
	}

	protected void allocateBuffers() {
		if (payloadBuffer == null) payloadBuffer = new byte[maxPayloadSize()];
		if (shortBuffer == null) shortBuffer = new byte[16];
	}

	/**
	 * target is a WritableByteChannel or a ByteBuffer (one datagram).
	 */
	protected void writeBytes(Object target, byte[] b, int offset, int len) throws IOException {
		if (target instanceof ByteBuffer) {
			((ByteBuffer) target).put(b, offset, len);
			return;
		}
		ByteBuffer buffer = ByteBuffer.wrap(b, offset, len);
		while (buffer.hasRemaining())
			((WritableByteChannel) target).write(buffer);
	}

	/**
	 * Reads exactly len bytes; false if the stream ends first.
	 */
	protected boolean readBytes(Object source, byte[] b, int offset, int len) throws IOException {
		if (source instanceof ByteBuffer) {
			ByteBuffer s = (ByteBuffer) source;
			if (s.remaining() < len) return false;
			s.get(b, offset, len);
			return true;
		}
		ByteBuffer buffer = ByteBuffer.wrap(b, offset, len);
		while (buffer.hasRemaining())
			if (((ReadableByteChannel) source).read(buffer) < 0)
				return false;
		return true;
	}

	/**
	 * Reads the payloadLength bytes of the payload into payloadBuffer.
	 */
	protected boolean readPayloadBytes(Object source) throws IOException {
		return payloadLength >= 0 && payloadLength <= payloadBuffer.length
				&& readBytes(source, payloadBuffer, 0, payloadLength);
	}

	/**
	 * Whether a serialized payload may hold the named class: primitive arrays, the game's own,
	 * lang and util classes, and arrays of them.
	 */
	protected static boolean isStateClassName(String name) {
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[')
			dims++;
		if (dims > 0) {
			String component = name.substring(dims);
			if (component.length() == 1)
				return "ZBCSIJFD".indexOf(component.charAt(0)) >= 0;
			if (component.length() < 3 || component.charAt(0) != 'L' || !component.endsWith(";"))
				return false;
			name = component.substring(1, component.length() - 1);
		}
		return name.startsWith("com.taldedor.quantro.")
				|| name.startsWith("java.lang.")
				|| name.startsWith("java.util.");
	}
}
