/*
 * Keeps a lobby's host and port and builds a NonceSession from them, through which its nonce
 * queries pass.
 */
package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.nonce.NonceSession;

public class LobbySession {

  private String host;
  private int port;
  private NonceSession session;
  
  public LobbySession(String host, int port) {
    this.host = host;
    this.port = port;
    
    this.session = new NonceSession(this.port, this.host);
  }
  
  public String getHost() { return host; }
  public int getPort() { return port; }
  
  /**
   * True when the wrapped session returns a non-null nonce for the given time.
   */
  public synchronized boolean hasNonceAt(long time) {
    return session.getNonceAt(time) != null;
  }
  
  public boolean isActive() { return session.isActive(); }
  
  public Nonce currentNonce() { return session.currentNonce(); }
  
}
