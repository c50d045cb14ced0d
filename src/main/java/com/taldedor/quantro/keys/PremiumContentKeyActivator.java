package com.taldedor.quantro.keys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import com.taldedor.quantro.communications.query.Query;
import com.taldedor.quantro.communications.query.QueryBuilder;
import com.taldedor.quantro.communications.query.QueryResponse;

/**
 * Buys a code by sending a signed purchase JSON, then activates that code with its sku.
 */
public class PremiumContentKeyActivator extends KeyActivator {

	// Query fields and value translations used for the purchase query.
	private ArrayList<String> queryFields;
	/**
	 * These hide the superclass's private tables and are read only by this class's buildQuery,
	 * which only performPurchase uses. They hold the same field names as the superclass list, in a
	 * different order.
	 */
	private Hashtable<Object, Object> answerValues;
	private Hashtable<Object, Object> problemValues;
	
	protected PremiumContentKeyActivator(PremiumContentKey key) {
		super(key);

		if ( key == null ) {
			throw new NullPointerException("Provided PremiumContentKey is null");
		}

		// We need defined "fields", "answers", and "problems" values.
		
		// (1) Fields of the query
		queryFields = new ArrayList<String>();
		queryFields.add("signature");
		queryFields.add("tag");
		queryFields.add("sku");
		queryFields.add("code");
		queryFields.add("promo");
		queryFields.add("android_id");
		queryFields.add("wait");
		queryFields.add("answer");
		queryFields.add("problem");
		
		// (2) Standard query answers
		answerValues = new Hashtable<Object, Object>();
		answerValues.put("yes", Boolean.TRUE);
		answerValues.put("no", Boolean.FALSE);
		
		// (3) Standard query problems
		problemValues = new Hashtable<Object, Object>();
		problemValues.put("invalid", "invalid");
		problemValues.put("not_available", "not_available");
		problemValues.put("issued", "issued");
	}
	

	private Query buildQuery(Hashtable<Object,Object> params) {
		QueryBuilder builder = new QueryBuilder();
		// Same URL as queryURL2().
		builder.setURL( serverURL("https://keys.example/cgi-bin/quantro_xl_web") );
		builder.setFields( queryFields );
		builder.setFieldValues( "answer", answerValues );
		builder.setFieldValues( "problem", problemValues );
		builder.setParams( params );
		return builder.build();
	}
	
	
	@Override
	protected String varKey2() {
		return "code";
	}
	

	/**
	 * A register reply brings nothing new to bind here.
	 */
	@Override
	protected void handleResponse(QueryResponse response, KeyBuilder builder) {
		// Nothing to do.  'key' is a PremiumContentKey, and its mItem and mJSON values will
		// already be set.
		return;
	}
	
	
	/**
	 * Called from the superclass constructor. "code" is already present as varKey2(), so the
	 * contains checks keep it from being listed twice.
	 */
	@Override
	protected void addQueryFields(ArrayList<String> queryFields) {
		if ( !queryFields.contains("sku") )
			queryFields.add("sku");
		if ( !queryFields.contains("code") )
			queryFields.add("code");
	}
	
	
	@Override
	protected void addExtraParams(Hashtable<Object, Object> params) {
		// None!
	}
	
	
	@Override
	protected String queryURL2() {
		return serverURL("https://keys.example/cgi-bin/quantro_xl_web");
	}
	
	
	
	/**
	 * Requires code, sku, signature and tag in the reply; promo may be null. On success the key
	 * has a code, tag and signature, so tryActivate's next pass activates it without registering.
	 */
	@Override
	protected void performPurchase(int timeoutMillis) {
		// Build the necessary information to post
		Hashtable<Object, Object> params = new Hashtable<Object, Object>();
		params.put("action", "purchase");
		params.put("json", ((PremiumContentKey)key).getJSON());
		params.put("signature", ((PremiumContentKey)key).getJSONSignature());
		params.put("method", "google.inapp");
		params.put("android_id", key.mAndroidID);
		
		// Perform the query.
		QueryResponse response = performQuery(buildQuery(params), timeoutMillis);
		if ( getState() != 0 ) return;
		
		if ( response == null ) {
			throw new IllegalStateException("performQueryForOneResponse returned 'null' but did not set error");
		}
		
		// Mark as not activated, and pull values out of the response
		key = key.newBuilder().setActivated(false).build();
		
		// Now try to bind the purchase results.
		String key2 = response.getString("code");
		String item2 = response.getString("sku");
		String signature = response.getString("signature");
		String tag = response.getString("tag");
		String promo = response.getString("promo");
		if ( key2 == null || item2 == null || signature == null || tag == null ) {
			setQueryFailedState();
			return;
		}
		
		// Attempt to update our local key with this information.
		try {
			// The item is assigned after build(), so build's checks see the item the key already
			// had.
			key = key.newBuilder().setKeyFromString(key2, tag, promo, signature).build();
			((PremiumContentKey) key).mItem = item2;
		} catch ( IOException e ) {
			// Cannot read key/tag values
			setQueryFailedState();
			return;
		}
		
		markCompleted();
		clearState();
	}
	
	
	
	@Override
	protected void addPurchaseParams(Hashtable<Object,Object> params) {
		// Sends the item as "sku" with the activate query.
		params.put("sku", ((PremiumContentKey) key).getItem());
	}
	
}
