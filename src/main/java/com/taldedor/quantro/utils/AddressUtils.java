/*
 * Trims the input and checks it as a server address: a string of only digits and dots must be
 * dotted IPv4, and anything else must match the host-name pattern.
 */
package com.taldedor.quantro.utils;

import java.util.regex.Pattern;

/**
 * Checks addresses a player types.
 */
public class AddressUtils {

	private static final Pattern HOST = Pattern.compile(
			"(?=.{1,253}$)[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*");

	/**
	 * An IPv4 address (four numbers 0-255) or a host name.
	 */
	public static boolean isValidAddress(String address) {
		if (address == null)
			return false;
		address = address.trim();
		if (address.matches("[0-9.]+")) {
			// The -1 limit keeps empty trailing parts, so "1.2.3." splits into four parts and
			// fails on the empty one.
			String[] parts = address.split("\\.", -1);
			if (parts.length != 4)
				return false;
			for (String p : parts)
				if (p.length() == 0 || p.length() > 3 || Integer.parseInt(p) > 255)
					return false;
			return true;
		}
		return HOST.matcher(address).matches();
	}
}
