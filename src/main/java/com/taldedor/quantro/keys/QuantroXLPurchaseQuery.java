package com.taldedor.quantro.keys;

import com.taldedor.quantro.communications.query.Query;
import com.taldedor.quantro.communications.query.QueryBuilder;
import com.taldedor.quantro.communications.query.QueryResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class QuantroXLPurchaseQuery extends KeyActivator {
	
	private ArrayList fieldNames;
	private Hashtable answerValues;
	private Hashtable problemValues;
	
	protected QuantroXLPurchaseQuery(QuantroXLKey k) {
		super(k);
		if (k == null) throw new NullPointerException("Provided QuantroXLKey is null");

		// Query: we'll have an arraylist of field names and hashtables of field
		// values.  
		fieldNames = new ArrayList();
		// Terms the reply is parsed for; "answer" and "problem" are further limited to the values
		// below.
		fieldNames.add("signature");
		fieldNames.add("tag");
		fieldNames.add("xl");
		fieldNames.add("promo");
		fieldNames.add("android_id");
		
		fieldNames.add("wait");
		fieldNames.add("answer");
		fieldNames.add("problem");
		
		// We will also set up some values for "answer" and "problem", if they exist.
		answerValues = new Hashtable();
		answerValues.put("yes", Boolean.TRUE);
		answerValues.put("no",  Boolean.FALSE);
		
		problemValues = new Hashtable();
		problemValues.put("invalid", "invalid");
		problemValues.put("not_available", "not_available");
		problemValues.put("issued", "issued");
	}
	
	/**
	 * Builds a query task for this URL from the provided values.
	 * @param values a hashtable, String-->Object, of field values for
	 * 		all fields being added.
	 * @return a query task for provided values.
	 */
	private Query buildQuery(Hashtable values) {
		QueryBuilder qb = new QueryBuilder();
		// Must match queryURL2().
		qb.setURL(serverURL("https://secure.vendor.example/cgi-bin/quantro_xl_web"));
		qb.setFields(fieldNames);
		qb.setFieldValues("answer", answerValues);
		qb.setFieldValues("problem", problemValues);
		qb.setParams(values);
		
		return qb.build();
	}

	@Override
	protected void addQueryFields(ArrayList fields) {
		// Nothing to add!
	}

	@Override
	protected void addExtraParams(Hashtable params) {
		// Nothing to add!
	}
	
	@Override
	protected String queryURL2() {
		return serverURL("https://secure.vendor.example/cgi-bin/quantro_xl_web");
	}

	@Override
	protected String varKey2() {
		return "xl";
	}

	/**
	 * Sends the stored purchase JSON and its signature. Any state other than 0 after the query
	 * means an error was already recorded, so the key is left untouched.
	 */
	@Override
	protected void performPurchase(int maxQueries) {
		// Form the request...
		Hashtable values = new Hashtable();
		values.put("action", "purchase");
		values.put("json", ((QuantroXLKey)key).getJSON());
		values.put("signature", ((QuantroXLKey)key).getJSONSignature());
		values.put("method", "google.inapp");
		values.put("android_id", key.mAndroidID);
		
		Query query = buildQuery(values);
		QueryResponse response = performQuery(query, maxQueries);
		
		// No error state was set by the query.
		if (getState() == 0) {
			// Without an error state, the response must not be null.
			if (response == null)
				throw new IllegalStateException("performQueryForOneResponse returned 'null' but did not set error");
			
			// Revert "activated" to false.
			key = key.newBuilder().setActivated(Boolean.valueOf(false)).build();
			
			// we need to parse the response to get the correct key information...
			String pString = response.getString("xl");
			// The "xl", "signature" and "tag" terms must all be present to rebuild the key.
			// "promo" may be null and is passed on as is.
			String signature = response.getString("signature");
			String promo = response.getString("promo");
			String tag = response.getString("tag");
			
			// Attempt to build the key.
			if (pString != null && signature != null && tag != null) {
				
				try {
					KeyBuilder b = key.newBuilder();
					key = b.setKeyFromString(pString, tag, promo, signature).build();
				}
				catch (IOException e) {
					// Our key was invalid.
					setQueryFailedState();
					// Returning here skips markCompleted(), and the key stays marked not
					// activated.
					return;
				}
				
				// Mark this one as completed and clear the state.
				markCompleted();
				// The purchase is marked completed before the state is cleared.
				clearState();
			}
			else {
				// A reply missing a required term fails the query, and the key stays marked not
				// activated.
				setQueryFailedState();
			}
		}
	}

	@Override
	protected void handleResponse(QueryResponse response, KeyBuilder builder) {
		// Nothing to do here!  The purchase query handles this separately.
	}
	
	@Override
	protected void addPurchaseParams(Hashtable params) {
		// Nothing to add!
	}
}
