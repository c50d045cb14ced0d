package com.taldedor.quantro.communications;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * A message to or from the match-making server (one a datagram), or between two peers while
 * they tell each other who they are. Its kind is the Message2 type.
 * <p>
 * Peers: -120 carries a name, -122 a nonce. Match-making: a request (its kind is the packet
 * type) carries nonce, user id, request (session) id, local address, room name, host nonce
 * and sequence number; the server answers 0 (wait getTimestamp() ms), 10-18 and 30 (codes
 * for the requester), 50, or 100 / 102 (the peer found: user and request ids and addresses
 * of both sides). Every non-negative kind carries all of these fields, each possibly empty.
 */
public class RequestMessage extends Message2 {

	private Nonce requestNonce;
	private String userId;
	private String requestId;
	private String roomName;
	private Nonce hostNonce;
	private int sequence;
	private long timestamp;
	private SocketAddress[] addresses = new SocketAddress[0];
	private String otherUserId;
	private String otherRequestId;
	private SocketAddress[] otherAddresses = new SocketAddress[0];
	private byte[] encoded;

	/**
	 * An empty request, which only keeps the path to the server open while waiting.
	 */
	public void initialize() {
		prepare();
		type = 1;
	}

	/**
	 * Clears every field before a message is read in.
	 */
	public void prepare() {
		reset();
		requestNonce = hostNonce = null;
		userId = requestId = roomName = otherUserId = otherRequestId = null;
		sequence = 0;
		timestamp = 0;
		addresses = otherAddresses = new SocketAddress[0];
	}

	public void setRequest(byte packetType, Nonce nonce, String userId, String sessionId,
			InetSocketAddress localAddress, String roomName, Nonce hostNonce, int sequence) {
		prepare();
		type = packetType;
		requestNonce = nonce;
		this.userId = userId;
		requestId = sessionId;
		addresses = localAddress == null ? new SocketAddress[0] : new SocketAddress[] { localAddress };
		this.roomName = roomName;
		this.hostNonce = hostNonce;
		this.sequence = sequence;
	}

	/**
	 * A peer's name (kind -120).
	 */
	public void writeBody(String name) {
		forName(name);
		type = -120;
	}

	/**
	 * A peer's nonce (kind -122).
	 */
	public void setNonce(int slot, Nonce nonce) {
		forPersonalNonce(slot, nonce);
		type = -122;
	}

	public int getKind() {
		return getType();
	}

	public String getName() {
		return getString();
	}

	public String getUserId() {
		return userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getOtherUserId() {
		return otherUserId;
	}

	public String getOtherRequestId() {
		return otherRequestId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getAddressCount() {
		return addresses.length;
	}

	public SocketAddress getAddress(int i) {
		return addresses[i];
	}

	public int getOtherAddressCount() {
		return otherAddresses.length;
	}

	public SocketAddress getOtherAddress(int i) {
		return otherAddresses[i];
	}

	public void writeTo(WritableByteChannel channel) throws IOException {
		write(channel);
	}

	/**
	 * Puts the message into buffer, as one datagram.
	 */
	public void writeTo(ByteBuffer buffer) throws IOException {
		write(buffer);
	}

	/**
	 * Reads the datagram in buffer; throws if it holds no whole message.
	 */
	public void readFrom(ByteBuffer buffer) throws IOException, ClassNotFoundException {
		if (!read(buffer)) throw new IOException("Malformed request message");
	}

	@Override
	protected int payloadSize() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			writeNonce(out, requestNonce);
			writeString(out, userId);
			writeString(out, requestId);
			writeString(out, roomName);
			writeNonce(out, hostNonce);
			out.writeInt(sequence);
			out.writeLong(timestamp);
			writeAddresses(out, addresses);
			writeString(out, otherUserId);
			writeString(out, otherRequestId);
			writeAddresses(out, otherAddresses);
			encoded = bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return encoded.length;
	}

	@Override
	protected void writePayload(Object target) throws IOException {
		writeBytes(target, encoded, 0, encoded.length);
	}

	@Override
	protected boolean readPayload(Object source) throws IOException {
		if (!readPayloadBytes(source)) return false;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(payloadBuffer, 0, payloadLength));
		requestNonce = readNonce(in);
		userId = readString(in);
		requestId = readString(in);
		roomName = readString(in);
		hostNonce = readNonce(in);
		sequence = in.readInt();
		timestamp = in.readLong();
		addresses = readAddresses(in);
		otherUserId = readString(in);
		otherRequestId = readString(in);
		otherAddresses = readAddresses(in);
		return true;
	}

	@Override
	protected int maxPayloadSize() {
		return 2048;
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null) out.writeUTF(s);
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	private static void writeNonce(DataOutputStream out, Nonce n) throws IOException {
		writeString(out, n == null ? null : n.toString());
	}

	private static Nonce readNonce(DataInputStream in) throws IOException {
		String s = readString(in);
		return s == null ? null : new Nonce(s);
	}

	private static void writeAddresses(DataOutputStream out, SocketAddress[] list) throws IOException {
		out.writeByte(list.length);
		for (SocketAddress a : list) {
			InetSocketAddress address = (InetSocketAddress) a;
			byte[] ip = address.getAddress().getAddress();
			out.writeByte(ip.length);
			out.write(ip);
			out.writeShort(address.getPort());
		}
	}

	private static SocketAddress[] readAddresses(DataInputStream in) throws IOException {
		SocketAddress[] list = new SocketAddress[in.readUnsignedByte()];
		for (int i = 0; i < list.length; i++) {
			byte[] ip = new byte[in.readUnsignedByte()];
			in.readFully(ip);
			list[i] = new InetSocketAddress(InetAddress.getByAddress(ip), in.readUnsignedShort());
		}
		return list;
	}
}
