package com.taldedor.quantro.lobby.messages;

import com.taldedor.quantro.communications.Message2;
import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.SocketAddress;

/**
 * A message between a lobby's host (LobbyThread) and a player (LobbyClientThread). Its kind is
 * the Message2 type; the player field holds the slot. Negative kinds carry a nonce or a text in
 * Message2's own frame: -126 kick (slot, text), -125 lobby nonce request, -123 personal nonce
 * request, -122 a player's nonce, -121 name request, -119 a player's name, -117 your slot,
 * -116 welcome, -109 limit; a player answers with -118 its nonce, -126 its personal nonce and
 * -120 its name. The other kinds carry the fields below: 0 lobby status (max
 * players, time, name), 1 lobby ready, 2 players connected, 3 chat, 4 mode list, 5 lobby name,
 * 7 mode info, 8 auth token, 9 token request / withdrawn, 10 vote, 11 unvote, 13 a mode's votes,
 * 14 active, 15 in a game, 16 left, 17 statuses, 20 launch queued, 21 cancelled, 22 waiting,
 * 23 started, 25 client start, 26 host start, 29 client start with arbiter, 31 lobby header,
 * 35 a player's state. The host's statuses are the client's: 1 active (vote), 2 inactive (start).
 */
public class LobbyMessage extends Message2 {

	private int mode;
	private int gameId;
	private long time;
	private int maxPlayers;
	private String text;
	private boolean[] flags;
	private int[] values;
	private Nonce nonce;
	private Nonce peerNonce;
	private SocketAddress address;
	private Serializable token;
	private byte[] encoded;

	/**
	 * A message kept for sending again: nothing to do, as each is written whole.
	 */
	public void rewind() {
	}

	@Override
	protected void reset() {
		super.reset();
		mode = gameId = maxPlayers = 0;
		time = 0;
		text = null;
		flags = null;
		values = null;
		nonce = peerNonce = null;
		address = null;
		token = null;
	}

	private LobbyMessage as(int type, int slot) {
		reset();
		this.type = type;
		player = slot;
		return this;
	}

	private LobbyMessage negative(int type, int slot) {
		this.type = type;
		player = slot;
		return this;
	}

	private LobbyMessage launch(int type, int gameId, int mode, boolean[] players) {
		as(type, 0);
		this.gameId = gameId;
		this.mode = mode;
		flags = players.clone();
		return this;
	}

	private LobbyMessage start(int type, int gameId, int mode, boolean[] players, SocketAddress address, Nonce nonce) {
		launch(type, gameId, mode, players);
		this.address = address;
		this.nonce = nonce;
		return this;
	}

	// Player to host

	public LobbyMessage setAsMyNonce(Nonce nonce) {
		forNonce(nonce);
		return this;
	}

	public LobbyMessage setAsMyPersonalNonce(int slot, Nonce nonce) {
		forPersonalNonce(slot, nonce);
		return this;
	}

	public LobbyMessage setAsMyName(String name) {
		forName(name);
		return negative(-120, 0);
	}

	public LobbyMessage setAsAuthToken(int mode, Serializable token) {
		as(8, 0).mode = mode;
		this.token = token;
		return this;
	}

	public LobbyMessage setAsNoAuthToken(int mode) {
		as(9, 0).mode = mode;
		return this;
	}

	public LobbyMessage setAsVote(int slot, int mode) {
		as(10, slot).mode = mode;
		return this;
	}

	public LobbyMessage setAsUnvote(int slot, int mode) {
		as(11, slot).mode = mode;
		return this;
	}

	public LobbyMessage setAsVoteStart(int slot) {
		return as(14, slot);
	}

	public LobbyMessage setAsGameStart(int slot) {
		return as(15, slot);
	}

	public LobbyMessage setAsGameCancel(int slot) {
		return as(16, slot);
	}

	// Host to players

	public LobbyMessage setAsWelcome() {
		forName(null);
		return negative(-116, 0);
	}

	public LobbyMessage setAsLobbyHeader(String title, String subtitle) {
		as(31, 0).text = title;
		return this;
	}

	public LobbyMessage setAsLobbyStatus(String label, String name, int lobbyType, int maxPlayers, int options, Object unused, int lobbyFlags) {
		as(0, 0).maxPlayers = maxPlayers;
		text = name;
		return this;
	}

	public LobbyMessage setAsPersonalSlot(int slot) {
		forName(null);
		return negative(-117, slot);
	}

	public LobbyMessage setAsGameModeList(int[] modes) {
		as(4, 0).values = modes.clone();
		return this;
	}

	public LobbyMessage setAsPlayerName(int slot, String name) {
		forName(name);
		return negative(-119, slot);
	}

	public LobbyMessage setAsPlayerNonce(int slot, Nonce nonce) {
		forPersonalNonce(slot, nonce);
		return negative(-122, slot);
	}

	public LobbyMessage setAsGameModeVotes(int mode, boolean[] votes) {
		as(13, 0).mode = mode;
		flags = votes.clone();
		return this;
	}

	public LobbyMessage setAsPlayersConnected(boolean[] connected) {
		as(2, 0).flags = connected.clone();
		return this;
	}

	public LobbyMessage setAsPlayerStatuses(int[] statuses) {
		as(17, 0).values = statuses.clone();
		return this;
	}

	public LobbyMessage setAsPlayerState(int slot, int state) {
		as(35, slot).maxPlayers = state;
		return this;
	}

	public LobbyMessage setAsLobbyReady() {
		return as(1, 0);
	}

	public LobbyMessage setAsLobbyName(String name) {
		as(5, 0).text = name;
		return this;
	}

	public LobbyMessage setAsLimit(int limit) {
		forName(null);
		return negative(-109, limit);
	}

	public LobbyMessage setAsTextMessage(int slot, String text) {
		as(3, slot).text = text;
		return this;
	}

	public LobbyMessage setAsGameModeInfo(int mode, String info) {
		as(7, 0).mode = mode;
		text = info;
		return this;
	}

	public LobbyMessage setAsKick(int slot, String reason) {
		forName(reason);
		return negative(-126, slot);
	}

	public LobbyMessage setAsAuthTokenRevoked(int mode) {
		as(9, 0).mode = mode;
		return this;
	}

	public LobbyMessage setAsLaunch(int gameId, int mode, long delayMillis, boolean[] players) {
		launch(20, gameId, mode, players).time = delayMillis;
		return this;
	}

	public LobbyMessage setAsLaunchCancel(int gameId, int mode, boolean[] players) {
		return launch(21, gameId, mode, players);
	}

	public LobbyMessage setAsLaunchFailed(int gameId, int mode, boolean[] players) {
		return launch(21, gameId, mode, players);
	}

	public LobbyMessage setAsLaunchWaiting(int gameId, int mode, boolean[] players) {
		return launch(22, gameId, mode, players);
	}

	public LobbyMessage setAsLaunchStarted(int gameId, int mode, boolean[] players) {
		return launch(23, gameId, mode, players);
	}

	/**
	 * The host's start: the game server's address and the game's nonce.
	 */
	public LobbyMessage setAsHostStart(int gameId, int mode, boolean[] players, SocketAddress server, Nonce game) {
		return start(26, gameId, mode, players, server, game);
	}

	public LobbyMessage setAsClientStart(int gameId, int mode, boolean[] players, SocketAddress server, Nonce game) {
		return start(25, gameId, mode, players, server, game);
	}

	public LobbyMessage setAsHostStartWithArbiter(int gameId, int mode, boolean[] players, SocketAddress server, SocketAddress arbiter, Nonce game) {
		return start(26, gameId, mode, players, arbiter, game);
	}

	public LobbyMessage setAsClientStartWithArbiter(int gameId, int mode, boolean[] players, SocketAddress server, Nonce game) {
		return start(29, gameId, mode, players, server, game);
	}

	// Reading

	public int getPlayerSlot() {
		return player;
	}

	public String getText() {
		return type < 0 ? getString() : text;
	}

	public String getName() {
		return getText();
	}

	public String getLobbyName() {
		return text;
	}

	public String getGameModeText() {
		return text;
	}

	@Override
	public Nonce getNonce() {
		return type < 0 ? super.getNonce() : nonce;
	}

	public Nonce getPeerNonce() {
		return peerNonce;
	}

	public int getMaxPlayers() {
		return maxPlayers;
	}

	public long getLobbyTime() {
		return time;
	}

	public long getGameTime() {
		return time;
	}

	public int getGameMode() {
		return mode;
	}

	public int getGameId() {
		return gameId;
	}

	public Serializable getAuthToken() {
		return token;
	}

	public SocketAddress getAddress() {
		return address;
	}

	public int getStatus() {
		return maxPlayers;
	}

	public int getPlayerState() {
		return maxPlayers;
	}

	/**
	 * Copies the flags into out (if given) and returns how many the message holds.
	 */
	public int getFlags(boolean[] out) {
		if (flags == null) return 0;
		if (out != null) System.arraycopy(flags, 0, out, 0, Math.min(out.length, flags.length));
		return flags.length;
	}

	public int getStatuses(int[] out) {
		if (values == null) return 0;
		System.arraycopy(values, 0, out, 0, Math.min(out.length, values.length));
		return Math.min(out.length, values.length);
	}

	@Override
	protected int payloadSize() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeInt(mode);
			out.writeInt(gameId);
			out.writeLong(time);
			out.writeInt(maxPlayers);
			out.writeObject(new Object[] { text, flags, values, nonce, peerNonce, address, token });
			out.close();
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
	protected boolean readPayload(Object source) throws IOException, ClassNotFoundException {
		if (!readPayloadBytes(source)) return false;
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(payloadBuffer, 0, payloadLength)) {
			// Only the fields' own classes are read: arrays, strings, nonces, addresses, and tokens
			// of the game's, lang or util classes.
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!isStateClassName(name) && !name.startsWith("java.net.Inet") && !name.equals("java.net.SocketAddress"))
					throw new InvalidClassException(name, "Unexpected class in a lobby message");
				return super.resolveClass(desc);
			}
		};
		mode = in.readInt();
		gameId = in.readInt();
		time = in.readLong();
		maxPlayers = in.readInt();
		Object[] o = (Object[]) in.readObject();
		text = (String) o[0];
		flags = (boolean[]) o[1];
		values = (int[]) o[2];
		nonce = (Nonce) o[3];
		peerNonce = (Nonce) o[4];
		address = (SocketAddress) o[5];
		token = (Serializable) o[6];
		return true;
	}

	@Override
	protected int maxPayloadSize() {
		return 8192;
	}
}
