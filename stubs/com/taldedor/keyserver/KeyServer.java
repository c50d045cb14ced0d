package com.taldedor.keyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the key server (the keys/ activators' "/cgi-bin/quantro_xl_web"), which can't be
 * had here.  It listens on 127.0.0.1 and refuses every request in the protocol's own terms: a
 * request that lacks its action's fields gets "problem=invalid", a validity question
 * "answer=no", and a purchase, register or activate request "problem=not_available"; past
 * LIMIT requests for one key (or device) within WINDOW_MS, it answers "wait=<seconds>" instead.
 */
public class KeyServer implements HttpHandler {

	public static final int LIMIT = 3;
	static final long WINDOW_MS = 10 * 60 * 1000;

	private final HttpServer server;
	/**
	 * Per key (or device): the start of its window and the requests in it.
	 */
	private final Map<String, long[]> requests = new HashMap<String, long[]>();

	public KeyServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cgi-bin/quantro_xl_web", this);
		server.start();
	}

	/**
	 * The address to set as the key server.
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		String body = in.hasNext() ? in.next() : "";
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		byte[] reply = (answer(form) + "\n").getBytes("UTF-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	synchronized String answer(Map<String, String> form) {
		String action = form.get("action");
		boolean key = form.containsKey("xl") || form.containsKey("mp") || form.containsKey("code");
		String who = form.get("xl") + form.get("mp") + form.get("code") + form.get("android_id");
		long now = System.currentTimeMillis();
		long[] window = requests.get(who);
		if (window == null || now - window[0] > WINDOW_MS)
			requests.put(who, window = new long[] { now, 0 });
		if (++window[1] > LIMIT)
			return "wait=" + (window[0] + WINDOW_MS - now) / 1000;
		if ("valid".equals(action))
			return key ? "answer=no" : "problem=invalid";
		if ("purchase".equals(action))
			return form.containsKey("android_id") ? "problem=not_available" : "problem=invalid";
		if (("register".equals(action) || "activate".equals(action)) && key && form.containsKey("android_id"))
			return "problem=not_available";
		return "problem=invalid";
	}
}
