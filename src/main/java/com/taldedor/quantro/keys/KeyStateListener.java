package com.taldedor.quantro.keys;

/**
 * Told of a KeyRequestTask's start and result, on the UI thread.
 */
public interface KeyStateListener {

	void onKeyRequestStart(Key key);

	byte[] getKeyRequestData();

	/**
	 * 6 (limit reached) while requests for this key are held back locally, otherwise -1.
	 */
	int getActivationBlock(Key key);

	/**
	 * result: 0 success, 1 no server, 2 invalid, 3 error, 4 failure, 5 refused, 6 limit reached.
	 */
	void onKeyRequestResult(KeyRequestTask request, Key key, int result);
}
