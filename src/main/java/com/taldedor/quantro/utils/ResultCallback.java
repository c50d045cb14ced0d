package com.taldedor.quantro.utils;

/**
 * Told the outcome of a background task: its result, or the exception that ended it.
 */
public interface ResultCallback {
	public void onResult(Object result, Exception e);
}
