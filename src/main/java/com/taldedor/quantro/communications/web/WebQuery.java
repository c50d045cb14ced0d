package com.taldedor.quantro.communications.web;

import com.taldedor.quantro.QuantroApplication;
import com.taldedor.quantro.QuantroPreferences;
import com.taldedor.quantro.communications.query.QueryBuilder;
import com.taldedor.quantro.communications.query.QueryResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * A query to the internet lobby web server: the parameters are posted as a form to the address
 * the preferences name (QuantroPreferences.lobbyServer), and each record of the reply becomes a
 * WebResponse.
 */
public class WebQuery {

	/**
	 * The fields a reply of the lobby server may hold.
	 */
	static final ArrayList<String> FIELDS = new ArrayList<String>(Arrays.asList(
			"result", "reason", "version", "order", "nonce", "key", "xl", "game_nonce", "game_key",
			"name", "host", "description", "address", "size", "players", "public", "itinerant", "status",
			"match_ticket", "work"));

	private final Hashtable<Object, Object> params;

	public WebQuery(Hashtable params) {
		this.params = new Hashtable<Object, Object>(params);
	}

	public WebResponse[] send(int timeoutMillis) throws Exception {
		QuantroApplication app = QuantroApplication.getInstance();
		String url = app == null ? "http://lobbies.example/game/lobby/" : QuantroPreferences.lobbyServer(app);
		QueryResponse[] records = new QueryBuilder().setURL(url).setFields(FIELDS).setParams(params)
				.build().perform(timeoutMillis);
		WebResponse[] responses = new WebResponse[records.length];
		for (int i = 0; i < records.length; i++)
			responses[i] = new WebResponse(records[i]);
		return responses;
	}
}
