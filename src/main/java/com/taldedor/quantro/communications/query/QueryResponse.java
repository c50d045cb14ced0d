package com.taldedor.quantro.communications.query;

import java.util.Hashtable;

/**
 * One record of a Query's reply: its fields' values, translated as the query
 * asked.  A getter gives null for a field that is absent or of another kind.
 */
public class QueryResponse {

	private final boolean error;
	private final Hashtable<String, Object> values;

	QueryResponse(boolean error, Hashtable<String, Object> values) {
		this.error = error;
		this.values = values;
	}

	/**
	 * The server failed to answer the query.
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * The server asks the client to wait before querying again.
	 */
	public boolean isWait() {
		return values.containsKey("wait");
	}

	public String getString(String field) {
		Object value = values.get(field);
		return value == null ? null : value.toString();
	}

	public Boolean getBoolean(String field) {
		Object value = values.get(field);
		return value instanceof Boolean ? (Boolean) value : null;
	}

	public Double getDouble(String field) {
		try {
			return Double.valueOf(getString(field));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
