package com.taldedor.quantro.utils;

/**
 * Told why a result submission failed: 1 refused by the service, 2 the mode needs an upgrade,
 * 3 the service could not be reached, 4 the result could not be read, 5 any other failure.
 */
public interface ErrorCallback {
	public void onError(int reason, Exception e);
}
