/*
 * Callback given the log plus an appended event's id and type.
 */
package com.taldedor.quantro.lobby;

public interface LobbyEventListener {
  
  public void onEvent(LobbyEventLog lobby, int id, int type);

}
