package com.taldedor.quantro.utils;

import com.taldedor.quantro.communications.web.WebQuery;
import com.taldedor.quantro.communications.web.WebResponse;

import java.util.Hashtable;

/**
 * Asks the internet lobby server for the lowest app version code it serves.
 */
public class VersionCheck {

	/**
	 * The server's version code, or -1 if it can't be had.
	 */
	public static int fetchVersionCode() {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("action", "version");
		try {
			WebResponse[] cv = new WebQuery(data).send(5000);
			return cv.length == 0 || cv[0].isError() || cv[0].isFailure() ? -1 : cv[0].getInt("version");
		} catch (Exception e) {
			return -1;
		}
	}
}
