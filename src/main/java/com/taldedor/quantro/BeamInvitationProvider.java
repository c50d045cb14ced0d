/*
 * Builds the NFC Beam payload that is offered when another device is tapped against the lobby
 * screen. For an internet connection it encodes the lobby service's current InternetLobby as a
 * lobby URL. Otherwise it turns the WiFi IP address into a normalized WiFi lobby URL. Either
 * message pairs a URI record with an application record for the app's package name. Whenever no
 * URL can be produced, null is returned and nothing is beamed.
 */
package com.taldedor.quantro;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.util.Log;

import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.lobby.Lobby;
import com.taldedor.quantro.lobby.LobbyUrl;
import com.taldedor.quantro.main.LobbyService;
import com.taldedor.quantro.utils.WifiMonitor;

class BeamInvitationProvider implements NfcAdapter.CreateNdefMessageCallback {

	final LobbyActivity activity;
	
	BeamInvitationProvider(LobbyActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public NdefMessage createNdefMessage(NfcEvent item) {
		
		// If we are an internet connection, invite with a URL.
		if (this.activity.connection.isInternet()) {
			
			// Get the InternetLobby, if we have one.
			LobbyService lobbyService = activity.lobbyService;
			// Either the service or its lobby may be null, and each case leads to a null URL and a
			// null message below.
			Lobby lobby = (lobbyService == null ? null : lobbyService.getLobby());
			InternetLobby ilobby = (lobby != null && lobby instanceof InternetLobby) ? (InternetLobby)lobby : null;
			
			String lobbyUrl = ilobby == null ? null : LobbyUrl.toUrl(ilobby);
			Log.d("LobbyActivity", "Beaming an InternetLobby invitation: " + lobbyUrl);
			
			if (lobbyUrl == null) return null;
			// The application record follows the URI record so that the receiving device is
			// pointed at this app's package as well as the URL.
			return new NdefMessage(new NdefRecord[] {
					NdefRecord.createUri(lobbyUrl), 
					NdefRecord.createApplicationRecord(activity.resources.getString(R.string.package_name)) });
		}
		
		// Otherwise, if we are a WiFi connection, invite with that.
		else {
			WifiMonitor wifiLobby = activity.wifiMonitor;
			if (wifiLobby != null) {
				// An address of 0 is treated as no address, which leaves ssid null and skips the
				// beam; any other value is formatted by WifiMonitor.ipAddressToString.
				int configId = wifiLobby.getWifiIpAddress();
				String ssid = configId == 0 ? null : WifiMonitor.ipAddressToString(configId);
				if (ssid != null) {
					
					// Convert to a lobby URL.
					ssid = LobbyUrl.normalizeWifiUrl(ssid);
					Log.d("LobbyActivity", "Beaming a WiFi lobby invitation: " + ssid);
					
					// normalizeWifiUrl may itself return null, so the check comes after it; the
					// log line above still runs with the null value.
					if (ssid == null) return null;
					return new NdefMessage(new NdefRecord[] {
							NdefRecord.createUri(ssid), 
							NdefRecord.createApplicationRecord(activity.resources.getString(R.string.package_name)) });
				}
			}
		}
		
		// Reached for a WiFi connection when there is no monitor or no address.
		return null;
	}

}
