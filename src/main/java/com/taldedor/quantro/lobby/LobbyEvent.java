/*
 * A mutable lobby event record whose playerId, name, text, status, mode and code fields mean
 * whatever the integer type code gives them. Every constructor and typed setter goes through set,
 * which stores each field and returns this for chaining. One instance can therefore be refilled in
 * place rather than reallocated. copy and setFrom move all fields between instances, which lets a
 * log reuse its objects.
 */
package com.taldedor.quantro.lobby;

import java.util.Date;

public class LobbyEvent {
  
  public int id;
  public long time;
  public int type;
  
  // This information is relevant only as defined by the event type.
  public int playerId;
  public String name;
  public String text;
  public int status;
  public int mode;
  public int code;
  
  public Object payload;
  
  /**
   * Type 0 here is the same as the Connected code, and status -1 with the current clock time marks
   * the blank default.
   */
  public LobbyEvent() {
    // Initially complete content-wiping.
    set(0, System.currentTimeMillis(), 0, 0, null, null, -1, 0, 0, null);
  }
  
  public LobbyEvent(int id, long time, int type, int playerId, String name, String text, int status, int mode, int code, Object payload) {
    set(id, time, type, playerId, name, text, status, mode, code, payload);
  }
  
  /**
   * Maps the type codes 0 through 7 to display names; any other value, negatives included, yields
   * "Unknown".
   */
  public static String typeName(int type) {
    String name;
    switch (type) {
    case 6:
      name = "Chat";
      break;
    case 0:
      name = "Connected";
      break;
    case 1:
      name = "Disconnected";
      break;
    case 4:
      name = "PlayerKicked";
      break;
    case 7:
      name = "Launch";
      break;
    case 2:
      name = "PlayerJoined";
      break;
    case 3:
      name = "PlayerLeft";
      break;
    case 5:
      name = "PlayerStatusChange";
      break;
    default:
      name = "Unknown";
    }
    return name;
  }
  
  /**
   * Positive when the given time is later than this event's stamp; both are milliseconds, so an
   * event at 1000 checked at 1500 gives 500.
   */
  public long elapsedSince(long time) {
    return time - this.time;
  }
  
  public long age() { return elapsedSince(System.currentTimeMillis()); }
  
  /**
   * The new event shares the same payload reference rather than a copy of that object.
   */
  public LobbyEvent copy() {
    return new LobbyEvent(id, time, type, playerId, name, text, status, mode, code, payload);
  }
  
  /**
   * A null name or text becomes an empty string, so toString never prints null for them; every
   * other field, payload included, is stored as given.
   */
  public LobbyEvent set(int id, long time, int type, int playerId, String name, String text, int status, int mode, int code, Object payload) {
    this.id = id;
    this.time = time;
    this.type = type;
    
    this.playerId = playerId;
    this.name = (name == null) ? "" : name;
    this.text = (text == null) ? "" : text;
    this.status = status;
      
    this.mode = mode;
    this.code = code;
      
    this.payload = payload;
    
    return this;
  }
  
  /*   Setters for common event types  */
  
  public LobbyEvent setFrom(LobbyEvent e) {
    return set(e.id,
               e.time,
               e.type,
               e.playerId,
               e.name,
               e.text,
               e.status,
               e.mode,
               e.code,
               e.payload);
  }
  
  public LobbyEvent setChat(int id, long time, int playerId, String name, String message) {
    // Chat events always carry status 1 and keep the message in text.
    return set(id, time, 6, playerId, name, message, 1, 0, 0, null);
  }
  
  /**
   * The kick reason is kept in the status field.
   */
  public LobbyEvent setKicked(int id, long time, int playerId, String name, String message, int reason) {
    return set(id, time, 4, playerId, name, message, reason, 0, 0, null);
  }
  
  public LobbyEvent setLaunch(int id, long time, int playerId, String name, int mode) {
    return set(id, time, 7, playerId, name, null, -1, mode, 0, null);
  }
  
  public LobbyEvent setPlayerJoined(int id, long time, int playerId, String name, int status) {
    return set(id, time, 2, playerId, name, null, status, 0, 0, null);
  }
  
  public LobbyEvent setPlayerLeft(int id, long time, int playerId, String name, int status) {
    // Fills every field as a join would, then overwrites only the type with the PlayerLeft code 3.
    setPlayerJoined(id, time, playerId, name, status);
    type = 3;
    return this;
  }
  
  public LobbyEvent setStatusChange(int id, long time, int playerId, String name, int status) {
    return set(id, time, 5, playerId, name, null, status, -1, 0, null);
  }
  
  public LobbyEvent setConnected(int id, long time, int playerId, String name, int status) {
    return set(id, time, 0, playerId, name, null, status, 0, 0, null);
  }
  
  public LobbyEvent setConnected2(int id, long time, int playerId, String name, int status) {
    return set(id, time, 0, playerId, name, null, status, 0, 0, null);
  }

  @Override
  public Object clone() {
    // Builds the result through copy rather than super.clone, so no CloneNotSupportedException can
    // arise.
    return copy();
  }
  
  // Debugging
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Event " + id + "\t");
    builder.append("at " + new Date(time) + "\t");
    // Type codes outside 0 to 7 get no label, so the line runs straight from the time to the
    // player fields.
    switch (type) {
    case 6:
      builder.append("CHAT\t");
      break;
    case 0:
      builder.append("CONNECTED\t");
      break;
    case 1:
      builder.append("DISCONNECTED\t");
      break;
    case 4:
      builder.append("PLAYER_KICKED\t");
      break;
    case 7:
      builder.append("LAUNCH\t");
      break;
    case 2:
      builder.append("PLAYER_JOINED\t");
      break;
    case 3:
      builder.append("PLAYER_LEFT\t");
      break;
    case 5:
      builder.append("PLAYER_STATUS_CHANGE\t");
      break;
    }
    builder.append(playerId + ", " + name + ", " + text + ", " + status + ", " + mode + ", " + code + ", " + payload);
    return builder.toString();
  }

}
