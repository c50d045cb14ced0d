package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A lobby's shared state: its name, size and game modes, each slot's player (name, nonce,
 * presence, status 0 absent / 1 active / 2 inactive), the votes for each mode and the queued game
 * launches. The host (LobbyThread) keeps one for everyone; each player (LobbyClientThread) keeps
 * a copy from the host's messages, plus its own votes. Getters return copies.
 */
public class Lobby implements LobbyStatus {

	public int playerSlot = -1;
	public String playerName;
	public boolean[] playerInLobby = new boolean[0];

	private String lobbyName;
	private long lobbyTime;
	private int maxPlayers;
	private int[] gameModes;
	private String[] names = new String[0];
	private Nonce[] nonces = new Nonce[0];
	private int[] statuses = new int[0];
	private boolean[][] votes;
	private boolean[] localVotes;
	private final ArrayList<Launch> launches = new ArrayList<Launch>();

	private static class Launch {
		int id, mode;
		boolean[] players;
		long startTime;
		Object tag;
	}

	public Lobby() {
		this(0, new int[0]);
	}

	public Lobby(int maxPlayers, int[] gameModes) {
		this.gameModes = gameModes.clone();
		votes = new boolean[gameModes.length][0];
		localVotes = new boolean[gameModes.length];
		setMaxPlayers(maxPlayers);
	}

	private int modeIndex(int mode) {
		for (int i = 0; i < gameModes.length; i++)
			if (gameModes[i] == mode) return i;
		return -1;
	}

	private Launch findLaunch(int id) {
		for (Launch l : launches)
			if (l.id == id) return l;
		return null;
	}

	public synchronized void setMaxPlayers(int max) {
		maxPlayers = max;
		playerInLobby = Arrays.copyOf(playerInLobby, max);
		names = Arrays.copyOf(names, max);
		nonces = Arrays.copyOf(nonces, max);
		statuses = Arrays.copyOf(statuses, max);
		for (int i = 0; i < votes.length; i++)
			votes[i] = Arrays.copyOf(votes[i], max);
	}

	public synchronized int getMaxPlayers() {
		return maxPlayers;
	}

	public synchronized int[] getGameModes() {
		return gameModes.clone();
	}

	public synchronized boolean hasGameMode(int mode) {
		return modeIndex(mode) >= 0;
	}

	@Override
	public synchronized String getLobbyName() {
		return lobbyName;
	}

	public synchronized void setLobbyName(String name) {
		lobbyName = name;
	}

	public synchronized void setLobbyTime(long time) {
		lobbyTime = time;
	}

	/**
	 * This device's slot; its name is playerName.
	 */
	public synchronized void setPlayerSlot(int slot) {
		playerSlot = slot;
	}

	public synchronized int getLocalPlayerSlot() {
		return playerSlot;
	}

	public synchronized String[] getPlayerNames() {
		return names.clone();
	}

	public synchronized int getPresentPlayerCount() {
		int n = 0;
		for (boolean b : playerInLobby)
			if (b) n++;
		return n;
	}

	/**
	 * Takes other's players, votes and launches (the lobby room keeps the one it last showed).
	 */
	public void copyFrom(Lobby other) {
		synchronized (other) {
			synchronized (this) {
				maxPlayers = other.maxPlayers;
				gameModes = other.gameModes.clone();
				playerSlot = other.playerSlot;
				playerName = other.playerName;
				playerInLobby = other.playerInLobby.clone();
				lobbyName = other.lobbyName;
				lobbyTime = other.lobbyTime;
				names = other.names.clone();
				nonces = other.nonces.clone();
				statuses = other.statuses.clone();
				votes = new boolean[other.votes.length][];
				for (int i = 0; i < votes.length; i++)
					votes[i] = other.votes[i].clone();
				localVotes = other.localVotes.clone();
				launches.clear();
				for (Launch o : other.launches) {
					Launch l = new Launch();
					l.id = o.id;
					l.mode = o.mode;
					l.players = o.players.clone();
					l.startTime = o.startTime;
					l.tag = o.tag;
					launches.add(l);
				}
			}
		}
	}

	public synchronized String getPlayerName(int slot) {
		return names[slot];
	}

	public synchronized void setPlayerName(int slot, String name) {
		names[slot] = name;
		if (slot == playerSlot) playerName = name;
	}

	public synchronized void setPlayerNonce(int slot, Nonce nonce) {
		nonces[slot] = nonce;
	}

	/**
	 * The players' nonces, by slot, for a game server.
	 */
	public synchronized Nonce[] getPlayerInfo() {
		return nonces.clone();
	}

	public synchronized boolean[] getPlayersConnected() {
		return playerInLobby.clone();
	}

	public synchronized void setPlayersInLobby(boolean[] inLobby) {
		playerInLobby = Arrays.copyOf(inLobby, maxPlayers);
	}

	public synchronized void setPlayerConnected(int slot, boolean connected) {
		playerInLobby[slot] = connected;
		if (!connected) statuses[slot] = 0;
	}

	/**
	 * Forgets a player who left.
	 */
	public synchronized void clearPlayer(int slot) {
		names[slot] = null;
		nonces[slot] = null;
		statuses[slot] = 0;
		for (boolean[] v : votes)
			v[slot] = false;
	}

	public synchronized int getPlayerStatus(int slot) {
		return statuses[slot];
	}

	public synchronized int[] getPlayerStatuses() {
		return statuses.clone();
	}

	public synchronized void setPlayerStatuses(int[] s) {
		statuses = Arrays.copyOf(s, maxPlayers);
	}

	public synchronized void setPlayerActive(int slot) {
		statuses[slot] = 1;
	}

	public synchronized void setPlayerInactive(int slot) {
		statuses[slot] = 2;
	}

	public void setPlayerStatusVote(int slot) {
		setPlayerActive(slot);
	}

	public void setPlayerStatusStart(int slot) {
		setPlayerInactive(slot);
	}

	/**
	 * Every player counts as a full player (type 1) for game grouping.
	 */
	public int getPlayerType(int slot) {
		return 1;
	}

	public int getLobbyType() {
		return 0;
	}

	public int getLobbyOptions() {
		return 0;
	}

	public int getLobbyFlags() {
		return 0;
	}

	public synchronized boolean[] getVotes(int mode) {
		int i = modeIndex(mode);
		return i < 0 ? new boolean[maxPlayers] : votes[i].clone();
	}

	public synchronized void setVotes(int mode, boolean[] v) {
		int i = modeIndex(mode);
		if (i >= 0) votes[i] = Arrays.copyOf(v, maxPlayers);
	}

	public synchronized void setVote(int slot, int mode, boolean vote) {
		int i = modeIndex(mode);
		if (i >= 0) votes[i][slot] = vote;
	}

	public synchronized void clearVotes(int slot) {
		for (boolean[] v : votes)
			v[slot] = false;
	}

	/**
	 * This device's own vote for a mode, which LobbyClientThread sends to the host.
	 */
	public synchronized boolean getLocalVote(int mode) {
		int i = modeIndex(mode);
		return i >= 0 && localVotes[i];
	}

	public synchronized void setLocalVote(int mode, boolean vote) {
		int i = modeIndex(mode);
		if (i >= 0) localVotes[i] = vote;
	}

	/**
	 * This device leaves for a game: its own votes are spent.
	 */
	public synchronized void prepareForLaunch() {
		Arrays.fill(localVotes, false);
	}

	/**
	 * Queues (or queues again) the launch id of mode for players, due in delayMillis.
	 */
	public synchronized void queueGameStart(int id, int mode, boolean[] players, int delayMillis, int hostFlag, Object tag) {
		finishGameStart(id, false);
		Launch l = new Launch();
		l.id = id;
		l.mode = mode;
		l.players = Arrays.copyOf(players, maxPlayers);
		l.startTime = System.currentTimeMillis() + delayMillis;
		l.tag = tag;
		launches.add(l);
	}

	public void addGame(int id, int mode, boolean[] players, long delayMillis, int hostFlag, Object tag) {
		queueGameStart(id, mode, players, (int) delayMillis, hostFlag, tag);
	}

	public synchronized Object getStartTag(int id) {
		Launch l = findLaunch(id);
		return l == null ? null : l.tag;
	}

	public synchronized long getStartDelay(int id) {
		Launch l = findLaunch(id);
		return l == null ? 0 : Math.max(0, l.startTime - System.currentTimeMillis());
	}

	/**
	 * Fills each array given (ids, modes, delays left, players, -, tags) and returns the count.
	 */
	public synchronized int getLaunches(int[] ids, int[] modes, long[] delays, boolean[][] players, Object[] unused, Object[] tags) {
		int n = Math.min(launches.size(), ids.length);
		for (int i = 0; i < n; i++) {
			Launch l = launches.get(i);
			ids[i] = l.id;
			if (modes != null) modes[i] = l.mode;
			if (delays != null) delays[i] = Math.max(0, l.startTime - System.currentTimeMillis());
			if (players != null) players[i] = l.players.clone();
			if (tags != null) tags[i] = l.tag;
		}
		return n;
	}

	/**
	 * A launch that starts, fails or is cancelled leaves the queue.
	 */
	public synchronized void finishGameStart(int id, boolean failed) {
		Launch l = findLaunch(id);
		if (l != null) launches.remove(l);
	}

	public void closeGame(int id, boolean started) {
		finishGameStart(id, !started);
	}

	/**
	 * Holds a launch until its players are back.
	 */
	public synchronized void holdGameStart(int id, int mode, boolean[] players) {
		Launch l = findLaunch(id);
		if (l == null) return;
		l.mode = mode;
		l.players = Arrays.copyOf(players, maxPlayers);
		l.startTime = Long.MAX_VALUE;
	}

	public void updateGame(int id, int mode, boolean[] players) {
		holdGameStart(id, mode, players);
	}

	public synchronized boolean isPlayerInLaunch(int slot) {
		for (Launch l : launches)
			if (l.players[slot]) return true;
		return false;
	}
}
