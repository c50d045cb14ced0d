package com.taldedor.servers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the match-making server, which can't be had here: on 127.0.0.1 over UDP it pairs
 * two requests for the same room of the same lobby or game (host nonce) from two requesters. The
 * first gets "wait" (kind 0, the wait in ms as its timestamp); when the second comes, each gets
 * kind 100 with its own ids and the other's user id, request id and address as this server sees
 * it. Datagrams are messages as the app frames them: type, player and payload length, then the
 * payload (nonce, user id, request id, room, host nonce, sequence, timestamp, addresses, other
 * user id, other request id, other addresses).
 */
public class MatchmakingServer extends Thread {

	static final long WAIT_MILLIS = 30000;

	private final DatagramSocket socket;
	private final Map<String, Request> waiting = new HashMap<String, Request>();

	static class Request {
		String userId, requestId;
		SocketAddress from;
		long time;
	}

	public MatchmakingServer() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		setDaemon(true);
		start();
	}

	public InetSocketAddress getAddress() {
		return (InetSocketAddress) socket.getLocalSocketAddress();
	}

	public void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[2048];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
				if (in.readInt() < 0)
					continue;
				in.readInt();
				in.readInt();
				readString(in);
				Request r = new Request();
				r.userId = readString(in);
				r.requestId = readString(in);
				String room = readString(in) + "/" + readString(in);
				r.from = packet.getSocketAddress();
				r.time = System.currentTimeMillis();
				if (r.userId == null || r.requestId == null)
					continue; // a waiting requester keeping its path open
				Request other = waiting.get(room);
				if (other != null && !other.requestId.equals(r.requestId)
						&& r.time - other.time < 2 * WAIT_MILLIS) {
					waiting.remove(room);
					send(r, 100, 0, other);
					send(other, 100, 0, r);
				} else {
					waiting.put(room, r);
					send(r, 0, WAIT_MILLIS, null);
				}
			} catch (IOException e) {
				// a closed socket ends the loop; a malformed datagram is dropped
			}
		}
	}

	private void send(Request to, int kind, long timestamp, Request other) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		writeString(out, null);
		writeString(out, to.userId);
		writeString(out, to.requestId);
		writeString(out, null);
		writeString(out, null);
		out.writeInt(0);
		out.writeLong(timestamp);
		out.writeByte(0);
		writeString(out, other == null ? null : other.userId);
		writeString(out, other == null ? null : other.requestId);
		if (other == null) {
			out.writeByte(0);
		} else {
			InetSocketAddress a = (InetSocketAddress) other.from;
			out.writeByte(1);
			out.writeByte(a.getAddress().getAddress().length);
			out.write(a.getAddress().getAddress());
			out.writeShort(a.getPort());
		}
		byte[] payload = bytes.toByteArray();
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(message);
		header.writeInt(kind);
		header.writeInt(0);
		header.writeInt(payload.length);
		header.write(payload);
		socket.send(new DatagramPacket(message.toByteArray(), message.size(), to.from));
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}
}
