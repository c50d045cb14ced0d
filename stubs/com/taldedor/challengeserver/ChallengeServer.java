package com.taldedor.challengeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the challenge server, which can't be had here: a small HTTP
 * server on 127.0.0.1 that keeps each challenge's state in memory.  A phone
 * posts a challenge's nonce, its own status and the expiry; the server merges
 * that status with the one it holds (the later one wins: the status numbers run
 * in order), expires an open challenge past its expiry, and answers
 * "status=N".  Only the sending side ("outgoing=true") makes a challenge known;
 * a challenge it doesn't know gets an empty answer.
 */
public class ChallengeServer implements HttpHandler {

	private static final int PENDING = 2, ACCEPTED = 5, EXPIRED = 10;

	private final Map<String, long[]> challenges = new HashMap<String, long[]>();
	private HttpServer server;

	/**
	 * Starts listening on a free port of 127.0.0.1 and returns the URL to post to.
	 */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/challenge", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/challenge";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String answer = "";
		synchronized (challenges) {
			long[] c = challenges.get(form.get("nonce"));	// { status, expires }
			if (c == null && "true".equals(form.get("outgoing"))) {
				c = new long[] { PENDING, Long.parseLong(form.get("expires")) };
				challenges.put(form.get("nonce"), c);
			}
			if (c != null) {
				c[0] = Math.max(c[0], Math.max(PENDING, Long.parseLong(form.get("status"))));
				if (c[0] < ACCEPTED && System.currentTimeMillis() > c[1])
					c[0] = EXPIRED;
				answer = "status=" + c[0] + "\n";
			}
		}
		System.out.println("ChallengeServer: " + form + " -> " + answer.trim());
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
