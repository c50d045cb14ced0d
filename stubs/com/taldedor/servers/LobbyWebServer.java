/*
 * Serves a form-encoded HTTP API on the loopback address at a free port. Each request body is
 * split into URL-decoded fields, the caller's IP is added as "_from", and the reply is built while
 * holding this object's lock, because the lobby and order maps are shared across requests. A
 * "_request" action records an order under its nonce, and the matching "_confirm" must echo every
 * field of that order, which it then uses up. Replies are "field=value" lines, and a list joins
 * its lobbies' values for each field with "<L>".
 */
package com.taldedor.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the internet lobby web server ("gatekeeper"), which can't be had here. It keeps
 * lobbies in memory, on 127.0.0.1: grants work orders and opens, lists, refreshes, maintains,
 * hosts (noting the address the host posts from, where it takes players) and closes lobbies, opens games in them, hands out match tickets (the address of the
 * match-making server) and answers its version. Form posts in, "field=value" lines out; lists
 * are "<L>"-separated.
 */
public class LobbyWebServer {

	/** The lowest app version code served. */
	static final int VERSION = 1;

	private final HttpServer server;
	private final InetSocketAddress matchmaker;
	private final Map<String, Lobby> lobbies = new LinkedHashMap<String, Lobby>();
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private final SecureRandom random = new SecureRandom();

	static class Lobby {
		String nonce, key, name = "", host = "", description = "", address = "";
		int size, players, status;
		boolean pub, itinerant;
	}

	/**
	 * Listens on 127.0.0.1 at a free port; match tickets name the given match-making server.
	 */
	public LobbyWebServer(InetSocketAddress matchmaker) throws IOException {
		this.matchmaker = matchmaker;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		p.put("_from", exchange.getRemoteAddress().getAddress().getHostAddress());
		String reply;
		synchronized (this) {
			reply = answer(p);
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private String answer(Map<String, String> p) {
		String action = String.valueOf(p.get("action"));
		if (action.equals("version"))
			return "result=ok\nversion=" + VERSION + "\n";
		if (action.equals("list") || action.equals("refresh")) {
			ArrayList<Lobby> list = new ArrayList<Lobby>();
			if (action.equals("list")) {
				for (Lobby l : lobbies.values())
					if (l.pub && (l.status == 0 || "true".equals(p.get("all"))))
						list.add(l);
			} else {
				for (String n : String.valueOf(p.get("nonce")).split("<L>", -1))
					list.add(lobbies.containsKey(n) ? lobbies.get(n) : unknown(n));
			}
			return "result=ok\n" + fields(list, false);
		}
		if (action.equals("open_request")) {
			Map<String, String> order = new HashMap<String, String>();
			order.put("order", "open");
			order.put("nonce", p.containsKey("nonce") ? p.get("nonce") : nonce());
			order.put("key", p.containsKey("key") ? p.get("key") : nonce());
			if (p.containsKey("xl"))
				order.put("xl", p.get("xl"));
			return grant(order);
		}
		if (action.equals("open_confirm")) {
			if (!confirmed(p, "open"))
				return refuse("bad_order");
			Lobby l = new Lobby();
			l.nonce = p.get("nonce");
			l.key = p.get("key");
			l.size = Integer.parseInt(p.get("size"));
			l.pub = Boolean.parseBoolean(p.get("public"));
			l.itinerant = Boolean.parseBoolean(p.get("itinerant"));
			l.name = p.get("name");
			l.host = p.get("host");
			l.description = p.containsKey("description") ? p.get("description") : "";
			lobbies.put(l.nonce, l);
			return "result=ok\n" + fields(one(l), true);
		}
		// The rest act on a lobby and need its edit key.
		Lobby l = lobbies.get(p.get("nonce"));
		if (l == null)
			return refuse("no_such_lobby");
		if (!l.key.equals(p.get("key")))
			return refuse("bad_key");
		if (action.equals("close")) {
			l.status = 1;
			return "result=ok\n";
		}
		if (l.status != 0)
			return refuse("closed");
		Map<String, String> order = new HashMap<String, String>();
		order.put("nonce", l.nonce);
		order.put("key", l.key);
		switch (action) {
		case "host":
			l.players = Integer.parseInt(p.get("players"));
			l.address = p.get("_from");
			return "result=ok\n" + fields(one(l), true);
		case "match_ticket_lobby":
			return "result=ok\nmatch_ticket=" + matchmaker.getHostString() + "\nwork=" + matchmaker.getPort() + "\n";
		case "maintain_request":
			order.put("order", "maintain");
			return grant(order);
		case "maintain_confirm":
			return confirmed(p, "maintain") ? "result=ok\n" + fields(one(l), true) : refuse("bad_order");
		case "open_game_request":
			order.put("order", "open_game");
			order.put("game_nonce", nonce());
			order.put("game_key", nonce());
			return grant(order);
		case "open_game_confirm":
			return confirmed(p, "open_game") ? "result=ok\nstatus=0\n" : refuse("bad_order");
		default:
			return "result=failure\n";
		}
	}

	private String grant(Map<String, String> order) {
		orders.put(order.get("nonce"), order);
		StringBuilder sb = new StringBuilder("result=ok\n");
		for (Map.Entry<String, String> e : order.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		return sb.toString();
	}

	/**
	 * Whether the parameters confirm the order granted for their nonce, which is then used up.
	 */
	private boolean confirmed(Map<String, String> p, String kind) {
		Map<String, String> order = orders.get(p.get("nonce"));
		if (order == null || !kind.equals(p.get("order")))
			return false;
		for (Map.Entry<String, String> e : order.entrySet())
			if (!e.getValue().equals(p.get(e.getKey())))
				return false;
		orders.remove(p.get("nonce"));
		return true;
	}

	private static String refuse(String reason) {
		return "result=error\nreason=" + reason + "\n";
	}

	private static ArrayList<Lobby> one(Lobby l) {
		ArrayList<Lobby> list = new ArrayList<Lobby>();
		list.add(l);
		return list;
	}

	private static Lobby unknown(String nonce) {
		Lobby l = new Lobby();
		l.nonce = nonce;
		l.status = -1;
		return l;
	}

	private static String fields(ArrayList<Lobby> list, boolean withKey) {
		String[] names = { "nonce", "status", "size", "players", "public", "itinerant", "name", "host", "description", "address", "key" };
		StringBuilder sb = new StringBuilder();
		for (int f = 0; f < (withKey ? names.length : names.length - 1); f++) {
			sb.append(names[f]).append('=');
			for (int i = 0; i < list.size(); i++) {
				Lobby l = list.get(i);
				Object[] v = { l.nonce, l.status, l.size, l.players, l.pub, l.itinerant, l.name, l.host, l.description, l.address, l.key };
				sb.append(i == 0 ? "" : "<L>").append(v[f]);
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private String nonce() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
