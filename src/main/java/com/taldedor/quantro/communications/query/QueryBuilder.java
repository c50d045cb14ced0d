package com.taldedor.quantro.communications.query;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Collects what a Query needs: the URL, the parameters to post, the fields
 * expected in the reply and, per field, how raw values translate.
 */
public class QueryBuilder {

	private String url;
	private ArrayList<String> fields = new ArrayList<String>();
	private Hashtable<String, Hashtable<Object, Object>> fieldValues = new Hashtable<String, Hashtable<Object, Object>>();
	private Hashtable<Object, Object> params = new Hashtable<Object, Object>();

	public QueryBuilder setURL(String url) {
		this.url = url;
		return this;
	}

	public QueryBuilder setFields(ArrayList<String> fields) {
		this.fields = new ArrayList<String>(fields);
		return this;
	}

	public QueryBuilder setFieldValues(String field, Hashtable<Object, Object> values) {
		fieldValues.put(field, new Hashtable<Object, Object>(values));
		return this;
	}

	public QueryBuilder setParams(Hashtable<Object, Object> params) {
		this.params = new Hashtable<Object, Object>(params);
		return this;
	}

	public Query build() {
		return new Query(url, fields, fieldValues, params);
	}
}
