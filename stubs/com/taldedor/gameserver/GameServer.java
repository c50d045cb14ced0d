package com.taldedor.gameserver;

import com.taldedor.quantro.communications.CoordinationMessage;
import com.taldedor.quantro.communications.Message2;
import com.taldedor.quantro.communications.connection.AbstractConnection;
import com.taldedor.quantro.communications.connection.CommunicationsDelegate;
import com.taldedor.quantro.communications.connect.PeerConnection;
import com.taldedor.quantro.communications.connect.ApprovingPeerListener;
import com.taldedor.quantro.communications.connection.ServerConnection;
import com.taldedor.quantro.communications.connection.StatefulConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.model.multiplayer.GameMessage;
import com.taldedor.quantro.utils.ThreadUtils;

import java.net.SocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the multiplayer game server, which can't be had here. It takes the players of
 * one game on a port: one connection offer per player slot, matched by the game's nonce and
 * the player's personal nonce. It asks each player for its nonce, personal nonce and name,
 * checks them and assigns the slot; once every player is in, it tells all of them the names
 * and players and that the game may go on (-116). From then on it relays each player's
 * action-cycle states (type 5) to the others, and a player's exit or loss as that player's quit
 * (-113), offering the slot again. It plays no game itself: pause states, progress and
 * synchronization acks are taken and dropped. The game of an internet lobby takes each player
 * through a peer connection met at the match-making server instead, in the room named by the
 * game's nonce and the player's personal nonce.
 */
public class GameServer implements CommunicationsDelegate {

	/**
	 * The connection's own message types, with a player (slot) set.
	 */
	private static class Question extends CoordinationMessage {
		Question set(int type, int player) {
			setType(type);
			this.player = player;
			return this;
		}

		Question name(int player, String name) {
			forName(name);
			this.player = player;
			return this;
		}
	}

	private static final int AVAILABLE = 0, READY = 1, GONE = 2;
	/** Answers a player has given: 1 nonce, 2 personal nonce, 4 name; all of them, it is in. */
	private static final int IN = 7;

	private final Nonce nonce;
	private final Nonce[] personalNonces;
	private final StatefulConnection[] offers;
	private final String[] names;
	private final int[] answers;
	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	private final Question question = new Question();
	private final GameMessage players = new GameMessage();
	private volatile boolean running;
	private final Thread worker = new Thread() {
		@Override
		public void run() {
			while (running) {
				try {
					Object[] e = events.poll(100, TimeUnit.MILLISECONDS);
					if (e != null)
						handle((Integer) e[0], (StatefulConnection) e[1]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	/**
	 * A game on 'port' for as many players as personal nonces, player i with personalNonces[i].
	 */
	public GameServer(int port, Nonce nonce, Nonce[] personalNonces) throws Exception {
		this(null, null, port, nonce, personalNonces);
	}

	/**
	 * A game of the internet lobby, its players met through the match-making server at matchmaker.
	 */
	public GameServer(SocketAddress matchmaker, InternetLobby lobby, Nonce nonce, Nonce[] personalNonces) throws Exception {
		this(matchmaker, lobby, 0, nonce, personalNonces);
	}

	private GameServer(SocketAddress matchmaker, InternetLobby lobby, int port, Nonce nonce, Nonce[] personalNonces)
			throws Exception {
		this.nonce = nonce;
		this.personalNonces = personalNonces;
		offers = new StatefulConnection[personalNonces.length];
		names = new String[offers.length];
		answers = new int[offers.length];
		for (int i = 0; i < offers.length; i++) {
			offers[i] = lobby == null ? new ServerConnection(port, GameMessage.class, nonce, personalNonces[i], true, false)
					: new PeerConnection(new ApprovingPeerListener(), nonce + "/" + personalNonces[i], matchmaker, lobby, (byte) 2, nonce, "",
							"game", 0, GameMessage.class);
			offers[i].setObserver(this);
			offers[i].activate();
		}
	}

	public void start() {
		running = true;
		worker.start();
		for (StatefulConnection offer : offers)
			offer.connect();
	}

	public void stop() {
		running = false;
		ThreadUtils.joinQuietly(worker);
		for (StatefulConnection offer : offers)
			offer.disconnect();
	}

	private void handle(int event, StatefulConnection c) {
		int slot = 0;
		while (offers[slot] != c)
			slot++;
		if (event == AVAILABLE) {
			answers[slot] = 0;
			for (int type : new int[] { -125, -123, -121 })
				c.sendMessage(question.set(type, slot));
		} else if (event == GONE) {
			boolean wasIn = answers[slot] == IN;
			answers[slot] = 0;
			if (wasIn)
				sendOthers(slot, question.set(-113, slot));
			c.disconnect();
			c.connect();
		} else {
			Message2 m = c.getMessage();
			if (m != null)
				take(slot, c, m);
		}
	}

	private void take(int slot, StatefulConnection c, Message2 m) {
		boolean wasIn = answers[slot] == IN;
		switch (m.getType()) {
		case -118:
			answers[slot] |= nonce.matches(m.getNonce()) ? 1 : 0;
			break;
		case -126:
			answers[slot] |= personalNonces[slot].matches(m.getPersonalNonce()) ? 2 : 0;
			break;
		case -119:
			names[slot] = m.getString();
			answers[slot] |= 4;
			break;
		case 5:
			if (wasIn)
				sendOthers(slot, m);
			break;
		case -113:
			c.disconnect();
			break;
		}
		if (wasIn || answers[slot] != IN)
			return;
		c.sendMessage(question.set(-117, slot));
		boolean[] in = new boolean[offers.length];
		for (int i = 0; i < in.length; i++)
			if (!(in[i] = answers[i] == IN))
				return;
		for (StatefulConnection to : offers) {
			for (int i = 0; i < names.length; i++)
				to.sendMessage(question.name(i, names[i]));
			to.sendMessage(players.forCellsAdded(in));
			to.sendMessage(question.set(-116, 0));
		}
	}

	private void sendOthers(int slot, Message2 m) {
		for (int i = 0; i < offers.length; i++) {
			if (i != slot && answers[i] == IN) {
				try {
					offers[i].sendMessage(m);
				} catch (IllegalStateException e) {
					// gone meanwhile; its GONE event follows
				}
			}
		}
	}

	private void post(int event, AbstractConnection c) {
		events.add(new Object[] { event, c });
	}

	public void onConnectionAvailable(AbstractConnection c) {
		post(AVAILABLE, c);
	}

	public void onConnectionReady(AbstractConnection c) {
		post(READY, c);
	}

	public void onConnectionFailed(AbstractConnection c) {
		post(GONE, c);
	}

	public void onConnectionClosed(AbstractConnection c) {
		post(GONE, c);
	}

	public void onConnectionLost(AbstractConnection c) {
		post(GONE, c);
	}

	public void onConnectionError(AbstractConnection c) {
		post(GONE, c);
	}
}
