package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;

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
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Scans for lobbies from a UDP socket on the send port: every intervalMillis it sends a scan to
 * the listen port of scanAddress (the broadcast address), and probe() sends one to a given host.
 * A lobby host answers each scan with its description (answerScans). Every
 * answer is reported to the finder (found, then updated); a lobby not heard from for expiryMillis
 * is reported lost.
 */
class LobbyScanThread extends Thread {

	static final byte[] SCAN = { 'L', 'S', 'C', 'N' };

	/**
	 * Where scans are sent: the local network's broadcast address, or the address that the setting
	 * (system property) com.taldedor.quantro.lobby.scanAddress names; the tests and the start command
	 * point it at this machine.
	 */
	static InetAddress scanAddress;
	static {
		try {
			scanAddress = InetAddress.getByName(System.getProperty("com.taldedor.quantro.lobby.scanAddress", "255.255.255.255"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	volatile boolean running = true;

	private WiFiLobbyFinder finder;
	private final int listenPort;
	private final int intervalMillis;
	private final long expiryMillis;
	private DatagramSocket socket;
	private final Hashtable<String, LobbyFinder.LobbyDescription> heard = new Hashtable<String, LobbyFinder.LobbyDescription>();
	private final Hashtable<String, Long> heardAt = new Hashtable<String, Long>();

	LobbyScanThread(WiFiLobbyFinder owner, WiFiLobbyFinder finder, int intervalMillis, long expiryMillis) {
		this(owner.sendPort, owner.listenPort, intervalMillis, expiryMillis);
		this.finder = finder;
	}

	LobbyScanThread(int sendPort, int listenPort, int intervalMillis, long expiryMillis) {
		this.listenPort = listenPort;
		this.intervalMillis = intervalMillis;
		this.expiryMillis = expiryMillis;
		try {
			socket = new DatagramSocket(sendPort);
			socket.setBroadcast(true);
			socket.setSoTimeout(100);
		} catch (IOException e) {
			running = false;
		}
	}

	void found(LobbyFinder.LobbyDescription description) {
		finder.addLobby((WiFiLobbyFinder.LobbyDescription) description);
	}

	void lost(LobbyFinder.LobbyDescription description) {
		finder.removeLobby((WiFiLobbyFinder.LobbyDescription) description);
	}

	/**
	 * Sends a scan to address; false if it can't be sent.
	 */
	boolean probe(InetSocketAddress address) {
		try {
			socket.send(new DatagramPacket(SCAN, SCAN.length, address));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A lobby host's side (LobbyCoordinator): answers each scan that socket receives with the
	 * lobby's nonce, name, age, players, size and connection port, until the socket is closed.
	 */
	static void answerScans(DatagramSocket socket, Nonce nonce, Lobby lobby, long created, int port) {
		byte[] buffer = new byte[64];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				if (!Arrays.equals(Arrays.copyOf(buffer, packet.getLength()), SCAN))
					continue;
				int players = 0;
				for (boolean b : lobby.getPlayersConnected())
					if (b) players++;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeUTF(nonce.toString());
				out.writeUTF(lobby.getLobbyName() == null ? "" : lobby.getLobbyName());
				out.writeLong(System.currentTimeMillis() - created);
				out.writeInt(players);
				out.writeInt(lobby.getMaxPlayers());
				out.writeInt(port);
				socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), packet.getSocketAddress()));
			} catch (IOException e) {
				// closed, or an answer that could not go
			}
		}
	}

	LobbyFinder.LobbyDescription read(DatagramPacket packet) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
		Nonce nonce = new Nonce(in.readUTF());
		String name = in.readUTF();
		long age = in.readLong();
		int players = in.readInt();
		int max = in.readInt();
		SocketAddress address = new InetSocketAddress(packet.getAddress(), in.readInt());
		return new WiFiLobbyFinder.LobbyDescription(address, nonce, name, age, players, max);
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		long nextScan = 0;
		while (running) {
			long now = System.currentTimeMillis();
			if (now >= nextScan) {
				probe(new InetSocketAddress(scanAddress, listenPort));
				nextScan = now + intervalMillis;
			}
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				LobbyFinder.LobbyDescription d = read(packet);
				heard.put(d.getKey(), d);
				heardAt.put(d.getKey(), System.currentTimeMillis());
				found(d);
			} catch (IOException e) {
				// a timeout, or not a lobby's answer
			}
			for (Iterator<String> i = heardAt.keySet().iterator(); i.hasNext(); ) {
				String key = i.next();
				if (System.currentTimeMillis() - heardAt.get(key) > expiryMillis) {
					i.remove();
					lost(heard.remove(key));
				}
			}
		}
		if (socket != null) socket.close();
	}
}
