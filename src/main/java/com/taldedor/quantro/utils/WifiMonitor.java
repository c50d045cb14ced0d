package com.taldedor.quantro.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * This device's address on its WiFi network.
 */
public class WifiMonitor {

	private final WifiManager wifi;

	public WifiMonitor(Context context) {
		wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The address as WifiManager gives it (lowest byte first), 0 if not connected.
	 */
	public int getWifiIpAddress() {
		return wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
	}

	public static String ipAddressToString(int address) {
		return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >>> 24) & 0xff);
	}
}
