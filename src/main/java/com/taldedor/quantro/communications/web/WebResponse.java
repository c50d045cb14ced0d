package com.taldedor.quantro.communications.web;

import com.taldedor.quantro.communications.query.QueryResponse;

/**
 * One record of the lobby server's reply. "result" is "ok", "error" (the server refuses, giving a
 * "reason") or "failure" (the server could not do it); a reply that is no HTTP success is a
 * failure too. A field may hold a list, its entries joined by a separator such as "<L>".
 */
public class WebResponse {

	private final QueryResponse record;

	WebResponse(QueryResponse record) {
		this.record = record;
	}

	public boolean isError() {
		return "error".equals(getString("result"));
	}

	public boolean isFailure() {
		return record.isError() || "failure".equals(getString("result"));
	}

	public String getString(String field) {
		return record.getString(field);
	}

	/**
	 * Entry n of the list in field, or null if it has no such entry.
	 */
	public String getString(String field, String separator, int n) {
		String value = getString(field);
		if (value == null)
			return null;
		String[] entries = value.split(java.util.regex.Pattern.quote(separator), -1);
		return n < entries.length ? entries[n] : null;
	}

	/**
	 * @throws NumberFormatException if the field is missing or no number.
	 */
	public int getInt(String field) {
		return Integer.parseInt(getString(field));
	}
}
