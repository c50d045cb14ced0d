/*
 * A bounded, synchronized history of lobby events with consecutive integer ids, oldest first. Each
 * log method fills the shared scratchEvent, stamps it with nextId and the current time, and hands
 * it to appendEvent, which stores a copy or refills a reused slot. It then tells the weakly held
 * listener the new id and type. Once capacity is reached the oldest event is dropped, so id
 * lookups only find the newest capacity events. Readers get copies, never the stored objects.
 */
package com.taldedor.quantro.lobby;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LobbyEventLog {
  
  /**
   * May hold blank preallocated entries past size, so size rather than events.size() bounds the
   * real events.
   */
  protected ArrayList<LobbyEvent> events;
  protected int capacity;
  protected int size;
  
  /**
   * appendEvent copies out of this buffer, so it is never itself placed in events.
   */
  protected LobbyEvent scratchEvent;
  
  /**
   * Held weakly, so registering a listener does not keep it alive; it starts with a null referent,
   * so get() yields null until setDelegate.
   */
  WeakReference delegate;
  
  public LobbyEventLog() {
    this(100);
  }
  
  public LobbyEventLog(int capacity) {
    if (capacity <= 0)
      throw new IllegalArgumentException("Must have a positive capacity; " + capacity + " is not positive");
    
    this.events = new ArrayList<LobbyEvent>(capacity);
    this.capacity = capacity;
    this.size = 0;
    
    this.scratchEvent = new LobbyEvent();
    
    this.delegate = new WeakReference(null);
  }
  
  public synchronized LobbyEventLog setDelegate(LobbyEventListener newDelegate) {
    delegate = new WeakReference(newDelegate);
    return this;
  }
  
  /**
   * One past the newest id, or 0 when empty; this keeps ids consecutive, which findIndex depends
   * on.
   */
  protected synchronized int nextId() {
    return (size == 0) ? 0 : ((LobbyEvent)events.get(size-1)).id + 1;
  }
  
  /**
   * With capacity 3 after ids 0 to 3 were appended, the list holds ids 1, 2, 3, so id 2 maps to
   * index 1 and id 0 to -1.
   */
  protected int findIndex(int findId) {
    if (size == 0)
      return -1;
    
    // Ids are consecutive, so the offset from the first id is the index.
    int idx = findId - ((LobbyEvent)events.get(0)).id;
    if (idx < 0 || idx >= size)
      return -1;
    else
      return idx;
  }
  
  protected synchronized void appendEvent(LobbyEvent event) {
    if (events.size() < capacity) {
      // Create a copy of the item, add to events.
      events.add(event.copy());
    }
    else {
      // If size < events.size, then we have buffered some events but are
      // starting back at index size.  Otherwise, we are trimming.
      if (events.size() > size) {
        // Overwrite the preallocated slot.
        events.get(size).setFrom(event);
      }
      else {
        // Move the first item to last and use the existing object, replacing
        // from the upstream event.
        LobbyEvent slot = events.remove(0);
        slot.setFrom(event);
        events.add(slot);
      }
    }
    
    // size only rises until it matches the list length; a full log then stays at capacity while
    // the oldest entry rotates out.
    if (size < events.size())
      size++;
  }
  
  /**
   * Preallocate space for the log.
   */
  public synchronized LobbyEventLog preallocate() {
    // Blank events fill the list so later appends overwrite them instead of allocating; size is
    // unchanged, so lookups never see them.
    while (events.size() < capacity)
      events.add(new LobbyEvent());
    
    return this;
  }
  
  public synchronized LobbyEvent getEvent(int id) {
    int idx = findIndex(id);
    return (idx < 0) ? null : ((LobbyEvent)events.get(idx)).copy();
  }
  
  public synchronized int getEventSlice(ArrayList<LobbyEvent> eventSlice, int fromId) {
    return getEventSlice(eventSlice, fromId, Integer.MAX_VALUE);
  }
  
  /**
   * Reuses the caller's entries from index 0, appending copies only when it runs short, and
   * returns how many it wrote; entries past that count are left as they were. toId is exclusive:
   * with ids 10 to 14 stored, fromId 12 and toId 14 give indices 2 to 4 and write ids 12 and 13. A
   * toId not in the log, such as the default Integer.MAX_VALUE, runs to the newest event.
   */
  public synchronized int getEventSlice(ArrayList<LobbyEvent> eventSlice, int fromId, int toId) {
    int count = 0;
    System.err.println("getEventSlice, lobbyLog has " + this.size + " items.");
    if (this.size != 0) {
      int start = Math.max(findIndex(fromId), 0);
      int end0 = findIndex(toId);
      int end = (end0 == -1) ? this.size : Math.min(end0, this.size);
      System.err.println("slice with ids " + fromId + ", " + toId + " using indexs " + start + " to " + end);
      count = 0;
      while (start < end) {
        if (eventSlice.size() > count)
          eventSlice.get(count).setFrom(this.events.get(start));
        else
          eventSlice.add(this.events.get(start).copy());
        
        count++;
        start++;
      }
    }
    return count;
  }
  
  /**
   * The listener runs while this log's lock is held, so it can call back into the log on the same
   * thread.
   */
  protected synchronized void notifyDelegate(LobbyEvent e) {
    LobbyEventListener del = (LobbyEventListener)delegate.get();
    if (del != null)
      del.onEvent(LobbyEventLog.this, e.id, e.type);
  }
  
  
  
  /*
   *   Event-specific actions.
   */
  
  public synchronized int logConnected(int playerId, String name, int status, Object payload) {
    // Order shared by every log method: fill scratchEvent, attach the payload, store it, notify,
    // then return the id read back from scratchEvent while still locked.
    scratchEvent.setConnected(nextId(), System.currentTimeMillis(), playerId, name, status);
    scratchEvent.payload = payload;
    appendEvent(scratchEvent);
    
    System.err.println("logConnected: informing the delegate");
    notifyDelegate(scratchEvent);
    
    return scratchEvent.id;
  }

  public synchronized int logConnected2(int playerId, String name, int status, Object payload) {
    scratchEvent.setConnected2(nextId(), System.currentTimeMillis(), playerId, name, status);
    scratchEvent.payload = payload;
    appendEvent(scratchEvent);
    
    notifyDelegate(scratchEvent);
    
    return scratchEvent.id;
  }

  public synchronized int logPlayerJoined(int playerId, String name, int status, Object payload) {
    scratchEvent.setPlayerJoined(nextId(), System.currentTimeMillis(), playerId, name, status);
    scratchEvent.payload = payload;
    appendEvent(scratchEvent);
    
    notifyDelegate(scratchEvent);
    
    return scratchEvent.id;
  }
  
  public synchronized int logPlayerLeft(int playerId, String name, int status, Object payload) {
    scratchEvent.setPlayerLeft(nextId(), System.currentTimeMillis(), playerId, name, status);
    scratchEvent.payload = payload;
    appendEvent(scratchEvent);
    
    notifyDelegate(scratchEvent);
    
    return scratchEvent.id;
  }
  
  public synchronized int logKicked(int playerId, String name, String message, int status, Object payload) {
    scratchEvent.setKicked(nextId(), System.currentTimeMillis(), playerId, name, message, status);
    scratchEvent.payload = payload;
    appendEvent(scratchEvent);
    
    notifyDelegate(scratchEvent);
    
    return scratchEvent.id;
  }
  
  public synchronized int logChat(int playerId, String name, String message, int status, Object payload) {
    scratchEvent.setChat(nextId(), System.currentTimeMillis(), playerId, name, message);
    scratchEvent.payload = payload;
    appendEvent(scratchEvent);
    
    notifyDelegate(scratchEvent);
    
    return scratchEvent.id;
  }
  
  public synchronized int logStatusChange(int playerId, String name, int status, Object payload) {
    scratchEvent.setStatusChange(nextId(), System.currentTimeMillis(), playerId, name, status);
    scratchEvent.payload = payload;
    appendEvent(scratchEvent);
    
    notifyDelegate(scratchEvent);
    
    return scratchEvent.id;
  }
  
  public synchronized int logLaunch(int playerId, String name, int mode, Object payload) {
    scratchEvent.setLaunch(nextId(), System.currentTimeMillis(), playerId, name, mode);
    scratchEvent.payload = payload;
    appendEvent(scratchEvent);
    
    notifyDelegate(scratchEvent);
    
    return scratchEvent.id;
  }
  
}
