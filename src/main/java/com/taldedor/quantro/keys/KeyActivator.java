package com.taldedor.quantro.keys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import com.taldedor.quantro.communications.query.Query;
import com.taldedor.quantro.communications.query.QueryBuilder;
import com.taldedor.quantro.communications.query.QueryResponse;

/**
 * Drives a key through purchase, register and activate queries against queryURL2(), and records
 * the outcome as an int state: 0 clear, 1 network error, 2 server error, 3 waiting, 4 no response,
 * 5 query failed, 6 waiting until a time, 7 invalid, 8 not available, 9 issued, 10 already
 * activated, 11 no key.
 */
public abstract class KeyActivator {

	// Information to be set by the subclass upon creating
	// an activator.
	protected Key key;
	
	// The most recent state set by a query or attempt.
	private int state;
	private boolean completed;
	
	// Wait until this time to try anything.
	private long waitUntil = 0;
	
	// Query fields and value translations used for every query.
	private ArrayList<String> queryFields;
	private Hashtable<Object, Object> answerValues;
	private Hashtable<Object, Object> problemValues;
	
	
	/**
	 * Keeps its own clone rather than the caller's instance.
	 */
	protected KeyActivator(Key key) {
		try {
			this.key = (Key) key.clone();
		} catch ( CloneNotSupportedException e ) {
			throw new IllegalArgumentException("Cannot clone provided key");
		}

		// Subclass is required to have:
		// - A "String" varKey variable for setting the key's Code/SKU pair.
		// - A String queryURL for querying the server
		//   basic values.
		if ( varKey2() == null ) {
			// This runs inside the superclass constructor, before subclass fields are assigned.
			// varKey2(), queryURL2() and addQueryFields() must therefore not depend on subclass
			// fields.
			throw new IllegalStateException("Subclass is required to override " +
					"varKey()");
		}
		
		if ( queryURL2() == null ) {
			throw new IllegalStateException("Subclass is required to override " +
						"queryURL()");
		}
		
		// Now, for both register, activate, and validation queries,
		// we need defined "fields", "answers", and "problems" values.
		
		// (1) Fields of the query
		queryFields = new ArrayList<String>();
		queryFields.add("signature");
		queryFields.add("tag");
		// The subclass's code field name goes here. addQueryFields may append more names but
		// should not repeat ones already listed.
		queryFields.add(varKey2());
		queryFields.add("promo");
		queryFields.add("android_id");
		queryFields.add("wait");
		queryFields.add("answer");
		queryFields.add("problem");
		addQueryFields(queryFields);
		
		// (2) Standard query answers
		answerValues = new Hashtable<Object, Object>();
		// Maps "answer" replies of "yes" or "no" to a Boolean, which validate reads with
		// getBoolean.
		answerValues.put("yes", Boolean.TRUE);
		answerValues.put("no", Boolean.FALSE);
		
		// (3) Standard query problems
		problemValues = new Hashtable<Object, Object>();
		// performQuery compares "problem" against these exact strings. Any other value ends in the
		// query-failed state.
		problemValues.put("invalid", "invalid");
		problemValues.put("not_available", "not_available");
		problemValues.put("issued", "issued");
	}
	
	
	/**
	 * The key server's address (scheme, host and port), a setting: null keeps the address each
	 * activator names.
	 */
	private static String server = null;
	
	public static void setServer(String url) {
		server = url;
	}
	
	/**
	 * The named URL, on the key server that the setting names.
	 */
	protected static String serverURL(String named) {
		return server == null ? named : server + named.substring(named.indexOf('/', named.indexOf("//") + 2));
	}
	
	/**
	 * The query field name for the key's code.  This
	 *  is NOT allowed to be NULL.
	 */
	protected abstract String varKey2();
	
	/**
	 * The URL to query.  This is not
	 *  allowed to be NULL.
	 */
	protected abstract String queryURL2();
	
	
	/**
	 * Add any additional query fields.
	 */
	protected abstract void addQueryFields(ArrayList<String> queryFields);
	
	/**
	 * Add any additional parameters to the register query.
	 */
	protected abstract void addExtraParams(Hashtable<Object,Object> params);

	/**
	 * Handle an appropriate response to a register call;
	 *  do this by interpreting whatever new key-related information there may
	 *  be, and writing changes to the builder.
	 */
	protected abstract void handleResponse(QueryResponse response, KeyBuilder builder);
	
	/**
	 * Perform the purchase; called when the key has no code yet.
	 */
	protected abstract void performPurchase(int timeoutMillis);
	
	/**
	 * Add any additional parameters to the activate query.
	 */
	protected abstract void addPurchaseParams(Hashtable<Object,Object> params);
	
	
	
	/**
	 * Also sets state 6, which replaces the state 3 that performQuery sets just before. ts is an
	 * absolute time in milliseconds, on the System.currentTimeMillis() scale.
	 */
	protected void setWaitUntil(long ts) {
		state = 6;
		waitUntil = ts;
	}
	
	
	/**
	 * Builds the key; causes side effects of sending queries.
	 * @return true if getState() == 0 afterwards and the key is activated.
	 */
	public boolean tryActivate(int timeoutMillis) {
		// Start by checking the wait state.  If we are
		// not ready to try yet, set our wait state and fail.
		
		if ( getWaitRemaining() > 0 ) {
			// Passes the stored deadline back in only to set state 6. The deadline itself is
			// unchanged.
			setWaitUntil( waitUntil );
			return false;
		}
		
		// Now check validity and activation state.  If the key is
		// invalid or already activated, set that state and fail.
		
		if ( key.mValid != null && !key.mValid ) {
			setInvalidState();
			return false;
		}
		else if ( key.mActivated != null && key.mActivated ) {
			setActivatedState();
			return false;
		}
		
		// Make sure our state is cleared, then proceed to attempt.
		clearState();
		
		// Each successful step calls clearState(), so the loop moves on: with no code it
		// purchases, with a code but no tag or signature it registers, and with all three it
		// activates. It stops at the first non-zero state, or when canAttempt() fails, e.g. once
		// activate marks the key activated.
		for ( boolean go = true; getState() == 0 && go; go = canAttempt() ) {
			// There are three cases to the process: we don't have a key at all;
			// we have a key but no tag and signature, or we have all three.
			if ( key.mKey == null ) {
				performPurchase(timeoutMillis);
			}
			else if ( key.mKeyTag != null && key.mKeySignature != null ) {
				performActivate(timeoutMillis);
			}
			else {
				performRegister(timeoutMillis);
			}
		}
		
		// Any step that ends in a non-zero state makes this false, even if earlier steps
		// succeeded.
		return (getState() == 0 && key.isActivated());
	}
	
	
	private void performRegister (int timeoutMillis) {
		// Build the necessary information to post
		Hashtable<Object, Object> params = new Hashtable<Object, Object>();
		params.put("action", "register");
		params.put(varKey2(), key.toBracketedString());
		params.put("android_id", key.mAndroidID);
		addExtraParams(params);
		
		// Perform the query.
		QueryResponse response = performQuery(buildQuery(params), timeoutMillis);
		// performQuery returns null exactly when it sets a non-zero state. That is why the state
		// is checked first, and a null past this check breaks that contract.
		if ( getState() != 0 ) return;
		
		if ( response == null ) {
			throw new IllegalStateException("performQuery returned 'null' but did not set error");
		}
		
		// Try to pull out the required values.
		KeyBuilder newKeyBuilder = key.newBuilder();
		// Marks the key not activated before the reply is checked, so it stays that way even if
		// this method then fails. newKeyBuilder keeps the flag for the later build.
		key = newKeyBuilder.setActivated(false).build();
		String key2 = response.getString(varKey2());
		String signature = response.getString("signature");
		String tag = response.getString("tag");
		String promo = response.getString("promo");
		// All four values are required here, while the premium purchase accepts a null promo.
		if ( key2 == null || signature == null || tag == null || promo == null ) {
			setQueryFailedState();
			return;
		}
		
		// Attempt to update our local key with this information.
		try {
			newKeyBuilder.setKeyFromString(key2, tag, promo, signature);
			// Runs after the code, tag, promo and signature are set but before build, so the
			// subclass can add fields that the build checks.
			handleResponse(response, newKeyBuilder);
			key = newKeyBuilder.build();
		} catch ( IOException e ) {
			// Cannot read key/tag values
			setQueryFailedState();
			return;
		}
		
		markCompleted();
		clearState();
	}
	
	private Query buildQuery(Hashtable<Object,Object> params) {
		QueryBuilder builder = new QueryBuilder();
		builder.setURL( queryURL2() );
		builder.setFields( queryFields );
		builder.setFieldValues( "answer", answerValues );
		builder.setFieldValues( "problem", problemValues );
		builder.setParams( params );
		return builder.build();
	}
	
	
	private void performActivate(int timeoutMillis) {
		// Build the necessary information to post
		Hashtable<Object, Object> params = new Hashtable<Object, Object>();
		params.put("action", "activate");
		params.put(varKey2(), key.toBracketedString());
		// Sends back the tag, promo and signature stored by register or purchase.
		// addPurchaseParams may add more, e.g. "sku".
		params.put("tag", key.getKeyTag());
		params.put("promo", key.getKeyPromo());
		params.put("signature", key.getKeySignature());
		params.put("android_id", key.mAndroidID);
		addPurchaseParams(params);
		
		// Perform the query.
		QueryResponse response = performQuery(buildQuery(params), timeoutMillis);
		// Only a successful reply is needed; its content is not read.
		if ( getState() != 0 ) return;
		
		if ( response == null ) {
			throw new IllegalStateException("performQuery returned 'null' but did not set error");
		}
		
		// Activated!
		key = key.newBuilder().setActivated(true).build();
		
		markCompleted();
		clearState();
	}
	
	
	/**
	 * Checks the first response for error, then wait, then problem, so an error wins over a wait
	 * in the same reply. On any of these it sets the matching state and returns null.
	 */
	protected QueryResponse performQuery(Query q, int timeoutMillis) {
		QueryResponse[] response;
		try {
			response = q.perform( timeoutMillis );
		} catch ( Exception e ) {
			e.printStackTrace();
			setNetworkErrorState();
			return null;
		}
		
		// Did we fail entirely?
		if ( response == null || response.length == 0 ) {
			// Connection failed
			setNoResponseState();
			return null;
		}
		
		// Only the first response is examined.
		QueryResponse r = response[0];
		if ( r.isError() ) {
			// Error code!
			setServerErrorState();
			return null;
		}
		else if ( r.isWait() ) {
			// Wait!
			setWaitingState();
			Double waitTime = r.getDouble("wait");
			// "wait" is taken as seconds and may be fractional, e.g. 2.5 gives a deadline 2500 ms
			// from now. Without it, the state stays 3 and no deadline is set.
			if ( waitTime != null )
				setWaitUntil( (long) (waitTime * 1000) + System.currentTimeMillis() );
			return null;
		}
		// Does it include a problem?
		else {
			String problem = r.getString("problem");
			if ( problem != null ) {
				if ( problem.equals("invalid") ) {
					setInvalidState();
				}
				else if ( problem.equals("issued") ) {
					setIssuedState();
				}
				else if ( problem.equals("not_available") ) {
					setNotAvailableState();
				}
				else {
					setQueryFailedState();
				}
				return null;
			}
		}
		
		// success!
		return r;
	}
	
	
	
	/**
	 * Asks the server whether the key is valid and stores the answer on the key. A true result
	 * means an answer arrived, not that the key is valid; getKey() holds the answer. Unlike
	 * tryActivate, this does not check the activated or invalid flags.
	 */
	public boolean validate(int timeoutMillis) {	
		// If there is no key, set the no-key state.
		if ( key.mKey == null ) {
			setNoKeyState();
			return false;
		}
		
		// If we are waiting, set that state and return false.
		if ( getWaitRemaining() > 0 ) {
			setWaitUntil( waitUntil );
			return false;
		}
		
		// Build the necessary information to post
		Hashtable<Object, Object> params = new Hashtable<Object, Object>();
		params.put("action", "valid");
		params.put(varKey2(), key.toBracketedString());
		
		// Perform the query.
		QueryResponse response = performQuery(buildQuery(params), timeoutMillis);
		if ( getState() != 0 ) return false;
		
		if ( response == null ) {
			throw new IllegalStateException("performQuery returned 'null' but did not set error");
		}
		
		// Try to pull out the required values.
		Boolean isValid = response.getBoolean("answer");
		// A missing answer ends in the query-failed state, and the key is left unchanged.
		if ( isValid == null ) {
			setQueryFailedState();
			return false;
		}
		
		// Replace our key with a key with the same values but the reported validity.
		key = key.newBuilder().setValid(isValid).build();
		
		markCompleted();
		clearState();
		
		// Success.
		return true;
	}
	
	
	
	// These methods are all getters
	public Key getKey() {
		// Returns a clone of the inner key.
		try {
			// Callers get a clone rather than the internal instance.
			return (Key) key.clone();
		}
		catch ( CloneNotSupportedException e ) {
			throw new IllegalArgumentException("Cannot clone inner key");
		}
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * Also decides whether tryActivate makes another pass.
	 */
	public boolean canAttempt() {
		// If we are waiting, or the key is marked as activated or invalid, we
		// can't attempt.
		if ( getWaitRemaining() > 0 ||
				(key.mActivated != null && key.mActivated) ||
				(key.mValid != null && !key.mValid) ) {
			return false;
		}
		
		// Otherwise, an attempt can be made.
		return true;
	}
	
	public long getWaitRemaining() {
		// Clamped at 0, so an unset (0) or past deadline means no wait.
		return Math.max(0, waitUntil - System.currentTimeMillis());
	}

	/*
	 * ------------------------------------
	 *  STATE SETTERS
	 *  
	 *  Mark a successful query-and-response.
	 * ------------------------------------
	 */
	
	protected void markCompleted() {
		completed = true;
	}
	
	// clears any error state.
	protected void clearState() {
		state = 0;
	}
	
	protected void setNetworkErrorState() {
		state = 1;
	}
	
	protected void setServerErrorState() {
		state = 2;
	}
	
	protected void setWaitingState() {
		state = 3;
	}
	
	protected void setNoResponseState() {
		state = 4;
	}
	
	protected void setQueryFailedState() {
		state = 5;
	}

	protected void setInvalidState() {
		state = 7;
	}
	
	protected void setNotAvailableState() {
		state = 8;
	}
	
	protected void setIssuedState() {
		state = 9;
	}

	protected void setActivatedState() {
		state = 10;
	}
	
	protected void setNoKeyState() {
		state = 11;
	}
	
}
