package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class LobbyUrl {

  /**
   * Public takes precedence: a lobby that is both public and itinerant gets "u".
   */
  public static String toUrl(InternetLobby lobby) {
    // This URL has a standard form.  The lobby nonce is followed by a ":", which is
    // followed by a letter noting the lobby type.
    String url = "http://lobbies.example/game/lobby/" + "l?l=" +
                 lobby.getNonce().toString() + ":" + 
                 (lobby.isPublic() ? "u" : ((lobby.isItinerant() ? "i" : "r")));
    return url;
  }
  
  /**
   * Given a raw lobby encoding, normalizes it to URL form.
   */
  public static String normalizeUrl(String token) {
    // Each prefix check needs the token to be longer than the prefix. A token exactly equal to a
    // prefix is treated as bare and prefixed again. For example, "l=abc:u" becomes the prefix plus
    // "l?l=abc:u".
    String url;
    if ((("http://lobbies.example/game/lobby/" + "l?l=").length() < token.length()) &&
        token.substring(0, ("http://lobbies.example/game/lobby/" + "l?l=").length()).equals(("http://lobbies.example/game/lobby/" + "l?l="))) {
      url = token;
    }
    else if (("l?l=").length() < token.length() &&
             token.substring(0, ("l?l=").length()).equals("l?l=")) {
      url = "http://lobbies.example/game/lobby/" + token;
    }
    else if (("l=").length() < token.length() &&
             token.substring(0, ("l=").length()).equals("l=")) {
      url = "http://lobbies.example/game/lobby/" + "l?" + token;
    }
    else {
      url = "http://lobbies.example/game/lobby/" + "l?l=" + token;
    }
    
    return url;
  }
  
  /**
   * Given a URL, parses out the InternetLobby.  If fails, returns null.
   */
  public static InternetLobby parseUrl(String token) {
    // A token with no ":" throws while splitting, which is caught, so null is returned. A flag
    // other than "u" or "i" yields a lobby that is neither public nor itinerant.
    InternetLobby l = null;
    
    try {
      // The token may or may not be prefixed with a URL.  If not, add it.
      String url = token;
      if (token.length() < ("http://lobbies.example/game/lobby/" + "l?l=").length() ||
          !token.substring(0, ("http://lobbies.example/game/lobby/" + "l?l=").length()).equals(("http://lobbies.example/game/lobby/" + "l?l=")))
        url = normalizeUrl(token);
      
      // Strip off the URL prefix.
      url = url.substring(("http://lobbies.example/game/lobby/" + "l?l=").length());
      
      // Split at the ":".
      String[] split = url.split(":");
      String nonce = split[0];
      String typeFlag = split[1];
      
      // And create a new InternetLobby object.
      try {
        l = InternetLobby.newInternetLobby(new Nonce(nonce),
                                  typeFlag.equals("u"),
                                  typeFlag.equals("i"),
                                  1);
      } catch (IOException e) {}
    } catch (Exception e) {}
    
    return l;
  }
  
  
  
  // URLs for lobbies found via Wi-Fi.
  public static String normalizeWifiUrl(String token) {
    String url;
    if ((("com.example.lobbyapp://wifi.lobby/" + "l?l=").length() < token.length()) &&
        token.substring(0, ("com.example.lobbyapp://wifi.lobby/" + "l?l=").length()).equals(("com.example.lobbyapp://wifi.lobby/" + "l?l="))) {
      url = token;
    }
    else if (("l?l=").length() < token.length() &&
             token.substring(0, ("l?l=").length()).equals("l?l=")) {
      url = "com.example.lobbyapp://wifi.lobby/" + token;
    }
    else if (("l=").length() < token.length() &&
             token.substring(0, ("l=").length()).equals("l=")) {
      url = "com.example.lobbyapp://wifi.lobby/" + "l?" + token;
    }
    else {
      url = "com.example.lobbyapp://wifi.lobby/" + "l?l=" + token;
    }
    
    return url;
  }
  
  /**
   * Returns null if parsing fails or the host cannot be resolved. InetAddress.getByName may do a
   * name lookup, so this can block.
   */
  public static InetAddress resolveWifiAddress(String token) {
    InetAddress addr = null;
    
    try {
      // The address is the part of the token before the first ";".
      // The token may or may not be prefixed with a URL.  If not, add one
      // (the web prefix has the same length as the Wi-Fi prefix).
      String url = token;
      if (token.length() < ("com.example.lobbyapp://wifi.lobby/" + "l?l=").length() ||
          !token.substring(0, ("com.example.lobbyapp://wifi.lobby/" + "l?l=").length()).equals(("com.example.lobbyapp://wifi.lobby/" + "l?l=")))
        url = normalizeUrl(token);
      
      // Strip off the URL prefix.
      url = url.substring(("com.example.lobbyapp://wifi.lobby/" + "l?l=").length());
      
      // Split at the ";".
      String[] split = url.split(";");
      String hostName = split[0];
      
      try {
        addr = InetAddress.getByName(hostName);
      } catch (UnknownHostException e) {}
    } catch (Exception e) {}
    
    return addr;
  }
  
}
