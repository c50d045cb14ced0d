/*
 * Activates promotional keys through the shared KeyActivator flow, using the key server's
 * quantro_xl_web endpoint and naming the code field "code". Its hooks add "sku" and "code" to the
 * query fields and send the key's SKU list as "sku" with activate queries. After a register
 * response, the hooks pass the returned "sku" string to the builder's withSkuList. Purchase sends
 * no query.
 */
package com.taldedor.quantro.keys;

import java.util.ArrayList;
import java.util.Hashtable;

import com.taldedor.quantro.communications.query.QueryResponse;

public class PromotionalKeyActivator extends KeyActivator {

	// Query fields and value translations; not used by this class.
	@SuppressWarnings("unused")
	private ArrayList<String> queryFields;
	@SuppressWarnings("unused")
	private Hashtable<Object, Object> answerValues;
	@SuppressWarnings("unused")
	private Hashtable<Object, Object> problemValues;
	
	protected PromotionalKeyActivator(PromotionalKey key) {
		// The base constructor calls varKey2, queryURL2 and addQueryFields before this body runs,
		// so those overrides must not depend on fields set below.
		super(key);

		if ( key == null ) {
			throw new NullPointerException("Provided PromotionalKey is null");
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
	

	@Override
	protected String varKey2() {
		// "code" is both a query field and the parameter that carries key.toBracketedString() in
		// register, activate and valid queries.
		return "code";
	}
	
	
	@Override
	protected void handleResponse(QueryResponse response, KeyBuilder builder) {
		// Update SKU list.
		String sl = response.getString("sku");
		
		// Bind!
		((PromotionalKeyBuilder)builder).withSkuList(sl);
	}

	
	@Override
	protected void addQueryFields(ArrayList<String> queryFields) {
		// The base constructor already added "code" through varKey2, so the contains checks keep
		// the list free of duplicates.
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
	
	
	
	@Override
	protected void performPurchase(int timeoutMillis) {
		// Promotional keys cannot be purchased.
	}
	
	
	
	@Override
	protected void addPurchaseParams(Hashtable<Object,Object> params) {
		// Sends the raw comma-separated list, not the split array.
		params.put("sku", ((PromotionalKey) key).mSKUList);
	}
	
}
