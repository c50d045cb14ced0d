/*
 * Posts the parameters as a URL-encoded form, with one timeout for both connecting and reading,
 * and parses the plain-text reply into QueryResponse records. Only the fields in the expected list
 * are kept. A raw value found in that field's translation table is replaced by the mapped object;
 * any other value stays the trimmed string.
 */
package com.taldedor.quantro.communications.query;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * A form posted to a web server.  The reply is plain text: records separated
 * by blank lines, each record a "field=value" line per field.
 */
public class Query {

	private final String url;
	private final ArrayList<String> fields;
	/**
	 * Per field, a table from raw reply text to the object stored in its place;
	 * QueryResponse.getBoolean only finds a Boolean that such a table put there.
	 */
	private final Hashtable<String, Hashtable<Object, Object>> fieldValues;
	private final Hashtable<Object, Object> params;

	Query(String url, ArrayList<String> fields, Hashtable<String, Hashtable<Object, Object>> fieldValues,
			Hashtable<Object, Object> params) {
		this.url = url;
		this.fields = fields;
		this.fieldValues = fieldValues;
		this.params = params;
	}

	/**
	 * Posts the parameters and reads the reply's records.  A reply other than
	 * HTTP 200 gives one error response.
	 */
	public QueryResponse[] perform(int timeoutMillis) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs follow the Hashtable's iteration order, not the order they were added.
		for (Map.Entry<Object, Object> e : params.entrySet()) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// The error record carries no values, so isWait is false and every getter gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return new QueryResponse[] { new QueryResponse(true, new Hashtable<String, Object>()) };

			ArrayList<QueryResponse> responses = new ArrayList<QueryResponse>();
			Hashtable<String, Object> record = new Hashtable<String, Object>();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line = in.readLine(); ; line = in.readLine()) {
				// End of stream is handled like a blank line, so the last record is saved before
				// the loop stops; repeated blank lines add no empty records.
				if (line == null || line.trim().length() == 0) {
					if (!record.isEmpty())
						responses.add(new QueryResponse(false, record));
					record = new Hashtable<String, Object>();
					if (line == null)
						break;
					continue;
				}
				int eq = line.indexOf('=');
				// A line without '=' becomes a field with an empty value, e.g. "wait" gives field
				// "wait" with value "", which isWait detects.
				String field = eq < 0 ? line.trim() : line.substring(0, eq).trim();
				String raw = eq < 0 ? "" : line.substring(eq + 1).trim();
				if (!fields.contains(field))
					continue;
				Hashtable<Object, Object> values = fieldValues.get(field);
				Object value = values != null && values.containsKey(raw) ? values.get(raw) : raw;
				record.put(field, value);
			}
			in.close();
			return responses.toArray(new QueryResponse[responses.size()]);
		} finally {
			// Runs whether the reply was read whole or an exception left the try.
			connection.disconnect();
		}
	}
}
