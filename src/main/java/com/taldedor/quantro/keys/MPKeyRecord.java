/*
 * Asks the key server for a tester's MP key and replaces the held key with the server's answer.
 * performPurchase always sends the device's ID, and it sends the tester ticket with its tag and
 * signature when the key holds a ticket. It then reads the code, signature, tag and promo from the
 * reply. A complete reply becomes a new key, built through the key's own builder and not yet
 * activated, after which the activator is marked completed and its state cleared.
 */
package com.taldedor.quantro.keys;

import com.taldedor.quantro.communications.query.QueryBuilder;
import com.taldedor.quantro.communications.query.QueryResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The MP key's activator.  A key with no code yet is a tester's request: it is asked for with
 * the device's ID and the tester ticket, if the key holds one.
 */
public class MPKeyRecord extends KeyActivator {

	protected MPKeyRecord(QuantroMPKey key) {
		super(key);
	}

	@Override
	protected String varKey2() {
		return "mp";
	}

	@Override
	protected String queryURL2() {
		return serverURL("https://keys.example/cgi-bin/quantro_xl_web");
	}

	@Override
	protected void addQueryFields(ArrayList<String> queryFields) {
	}

	@Override
	protected void addExtraParams(Hashtable<Object, Object> params) {
	}

	@Override
	protected void handleResponse(QueryResponse response, KeyBuilder builder) {
	}

	@Override
	protected void addPurchaseParams(Hashtable<Object, Object> params) {
	}

	@Override
	protected void performPurchase(int timeoutMillis) {
		QuantroMPKey k = (QuantroMPKey) key;
		Hashtable<Object, Object> params = new Hashtable<Object, Object>();
		params.put("action", "purchase");
		params.put("method", "tester");
		params.put("android_id", k.mAndroidID);
		// The ticket's three fields go out together; without a ticket the request carries only the
		// device's ID.
		if (k.mTicket != null) {
			params.put("ticket", k.mTicket);
			params.put("ticket_tag", k.mTicketTag);
			params.put("ticket_signature", k.mTicketSignature);
		}
		QueryBuilder query = new QueryBuilder().setURL(queryURL2()).setParams(params)
				.setFields(new ArrayList<String>(Arrays.asList("mp", "signature", "tag", "promo", "wait", "problem")));
		QueryResponse response = performQuery(query.build(), timeoutMillis);
		// A nonzero state after the query means it did not succeed; that state stands and the key
		// is left as it was.
		if (getState() != 0)
			return;
		String code = response.getString("mp");
		String signature = response.getString("signature");
		String tag = response.getString("tag");
		// Code, signature and tag are all required; the promo may be absent from the reply.
		if (code == null || signature == null || tag == null) {
			setQueryFailedState();
			return;
		}
		try {
			key = key.newBuilder().setActivated(false)
					.setKeyFromString(code, tag, response.getString("promo"), signature).build();
		} catch (IOException e) {
			// The builder rejected the server's code, so this counts as a failed query.
			setQueryFailedState();
			return;
		}
		markCompleted();
		clearState();
	}
}
