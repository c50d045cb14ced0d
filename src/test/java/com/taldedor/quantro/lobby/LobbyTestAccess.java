package com.taldedor.quantro.lobby;

import java.net.InetAddress;

/**
 * Points the WiFi lobby scan at this machine, for tests and the start command.
 */
public class LobbyTestAccess {

	public static void scanLoopback() {
		LobbyScanThread.scanAddress = InetAddress.getLoopbackAddress();
	}
}
