/*
 * Notified of lobbies found, lost or updated, each named by the reporting finder and the lobby's
 * URL.
 */
package com.taldedor.quantro.lobby;

public interface LobbyFinderListener {
  
  public void onLobbyFound(WiFiLobbyFinder finder, String url, WiFiLobbyFinder.LobbyDescription description);
  
  public void onLobbyLost(WiFiLobbyFinder finder, String url);
  
  public void onLobbyUpdated(WiFiLobbyFinder finder, String url, WiFiLobbyFinder.LobbyDescription description);
  
}
