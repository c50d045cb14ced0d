package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class LobbyQueue {

    /*
     * The LobbyQueue keeps a queue of games in a MutableInternetLobby.  A
     * handler thread does the work; this class sends it messages:
     * 
     *   0: quit
     *   1: create a game (when below capacity)
     *   2: sent with the first delay for each queued entry
     *   3: cancel the given entry
     *   4: sent for the head of the queue, and with the second delay for
     *      queued and active entries
     * 
     * Games are "acquired" from the queue with a set of personal nonces,
     * and then kept as active entries.
     */
    
    MutableInternetLobby lobby;

    // our listener (held in a WeakReference)
    WeakReference listener;
    
    // config
    int capacity = 0;
    long firstDelay = 0;
    long secondDelay = 0;
    
    // state
    ArrayList waitingEntries;
    ArrayList queuedEntries;
    ArrayList activeEntries;
    ArrayList finishedEntries;
    Hashtable entriesByNonce;
    /**
     * State is guarded by two locks: the object monitor taken by synchronized methods, and lock.
     * Every method here takes the monitor first and lock second; keep that order.
     */
    Object lock;
    
    private LobbyQueueThread handlerThread = null;
    
    public LobbyQueue(MutableInternetLobby l, LobbyQueueListener ll) {
        if (l == null) throw new NullPointerException("Null lobby given");
        lobby = l;
        handlerThread = null;
        listener = new WeakReference(ll);
        
        waitingEntries = new ArrayList();
        queuedEntries = new ArrayList();
        activeEntries = new ArrayList();
        finishedEntries = new ArrayList();
        entriesByNonce = new Hashtable();
        
        lock = new Object();
    }
    
    
    
    // MAIN METHODS
    
    
    /**
     * Acquires the first queued game whose status is neither 1 nor 2, or
     * null if none exists.  Queued games with status 1 or 2 are moved to
     * the finished entries along the way.
     * 
     * The given nonces are stored with the acquired entry.
     * 
     * @param myNonces
     * @param myPlayer The index of the "host" player within myNonces.
     * @return
     */
    public synchronized InternetLobbyGame acquireGame(Nonce[] myNonces, int myPlayer) {
        // error check
        if (myNonces == null || myPlayer < 0 || myPlayer >= myNonces.length)
            throw new IllegalArgumentException("Must provide personal nonces of length"
                    + " at least 1 containing the provided hostIndex.");
        // Each nonce must be non-null. At least one entry is needed, since myPlayer must index
        // into the array.
        for (int i = 0; i < myNonces.length; i++)
            if (myNonces[i] == null)
                throw new IllegalArgumentException("Personal nonces must be non-null");
        
        synchronized(lock) {
            while (queuedEntries.size() > 0) {
                // The head is removed whether or not it is usable. Heads with status 1 or 2 end up
                // in finishedEntries.
                LobbyQueueEntry qge = (LobbyQueueEntry) queuedEntries.remove(0);

                // If there's still remaining space, immediately enqueue one
                // more create.
                if (handlerThread != null &&
                        handlerThread.handler != null &&
                        !handlerThread.handler.hasMessages(1) &&
                        queuedEntries.size() + waitingEntries.size() < capacity) {
                    // Sent for each removed head, but only when no create is pending. Example:
                    // with capacity 2, nothing waiting and one queued entry taken, 0 < 2, so one
                    // create is sent.
                    handlerThread.handler.sendMessage(handlerThread.handler.obtainMessage(1,null));
                }

                int state = qge.game.getStatus();
                
                if (state != 1 && state != 2) {
                    // return this, storing the provided nonces with it.
                    qge.acquired = true;
                    // The array is copied, so later changes to the caller's array don't reach the
                    // entry. The Nonce objects themselves are shared.
                    qge.nonces = new Nonce[myNonces.length];
                    for (int i = 0; i < myNonces.length; i++)
                        qge.nonces[i] = myNonces[i];
                    qge.hostIndex = myPlayer;
                    qge.acquiredTime = System.currentTimeMillis();
                    
                    activeEntries.add(qge); 
                    return qge.game;
                }
    
                else {
                    finishedEntries.add(qge);
                }
            }
            
            // failure to find a qge at all at this time
            return null;
        }
    }
    
    
    /**
     * Moves games with status 1 or 2 from the front of the queue to the
     * finished entries, then sends message 4 for the new head, or, if the
     * queue is empty, a create message once none is pending.
     */
    public synchronized void drainQueue() {
        // Must be called only after start(), since handlerThread is used unchecked. Loops until a
        // live head gets message 4 or a create is sent.
        synchronized(lock) {
            boolean done = false;
            do {
                done = true;
                
                if (queuedEntries.size() > 0) {
                    boolean complete = false;
                    
                    // check state of this entry
                    int state = ((LobbyQueueEntry) queuedEntries.get(0)).game.getStatus();
                    complete = (state == 1 || state == 2);
                    
                    if (complete) {
                        // recycle
                        finishedEntries.add((LobbyQueueEntry) queuedEntries.remove(0));
                        done = false;
                    }
                    else {
                        handlerThread.handler.sendMessage(handlerThread.handler.obtainMessage(4,
                            queuedEntries.get(0)));               
                    }
                }
                else {
                    if (handlerThread.handler.hasMessages(1)) {
                        // wait until the pending create message is taken
                        done = false;
                    }
                    else {
                        handlerThread.handler.sendMessage(handlerThread.handler.obtainMessage(1,null));
                    }
                }
            } while (!done);
        }
    }
    
    
    /**
     * Set the number of games to keep queued (at least 1).  If started
     * and below this capacity, a create message is sent.
     */
    public synchronized void setCapacity(int newCapacity) {
        // Values below 1 are raised to 1, e.g. 0 or -3 become 1.
        capacity = Math.max(1,newCapacity);
        
        // if we are active, send the necessary messages
        if (handlerThread != null && handlerThread.handler != null) {
            synchronized (lock) {
                // Checking for a pending create keeps repeated calls from stacking several
                // creates.
                if (!handlerThread.handler.hasMessages(1)
                        && queuedEntries.size() + waitingEntries.size() < capacity) {
                    handlerThread.handler.sendMessage(handlerThread.handler.obtainMessage(1,null));
               }
            }
        }
    }

    
    /**
     * Set the first delay.  If positive and started, message 2 is sent
     * with this delay for every queued entry.
     * @param delay
     */
    public synchronized void setFirstDelay(long delay) {
        firstDelay = delay;
        
        // Each call adds another batch of delayed messages; earlier ones are not removed. A
        // non-positive delay is stored but sends nothing.
        if (firstDelay > 0 && handlerThread != null && handlerThread.handler != null) {
            synchronized (lock) {
                for (Iterator it = queuedEntries.iterator(); it.hasNext();) {
                    handlerThread.handler.sendMessageDelayed(handlerThread.handler.obtainMessage(2,it.next()),firstDelay);
                }
            }
        }
    }
    
    
    /**
     * Cancel a game.  Returns true if the game with the given nonce was known
     * to the system; false otherwise.
     */
    public synchronized boolean cancelGame(InternetLobbyGame game) {
        // Checked first, so a queue that isn't started throws even when the game is null.
        if (handlerThread == null || handlerThread.handler == null) throw new IllegalStateException("Not started");
        
        if (game == null) throw new NullPointerException("Provided game is null");
        
        // Waiting entries are not searched. If the nonce appears in more than one list, the last
        // match wins: finished over active over queued.
        LobbyQueueEntry entry = null;
        
        synchronized(lock) {
            
            // check the three lists
            for (Iterator it = queuedEntries.iterator(); it.hasNext();) {
                LobbyQueueEntry next = (LobbyQueueEntry) it.next();
                if (next.game.getNonce().sameAs(game.getNonce()))
                    entry = next;
            }
            
            for (Iterator it = activeEntries.iterator(); it.hasNext();) {
                LobbyQueueEntry next = (LobbyQueueEntry) it.next();
                if (next.game.getNonce().sameAs(game.getNonce()))
                    entry = next;
            }
            
            for (Iterator it = finishedEntries.iterator(); it.hasNext();) {
                LobbyQueueEntry next = (LobbyQueueEntry) it.next();
                if (next.game.getNonce().sameAs(game.getNonce()))
                    entry = next;
            }
        }
        
        // if found, have the handler cancel it.
        if (entry != null) {
            // Sent outside lock; the handler carries out the cancel.
            handlerThread.handler.sendMessage(handlerThread.handler.obtainMessage(3, entry));               
        }

        return entry != null;
    }

    
    /**
     * Find the queue entry corresponding to the desired game, presumably
     * to examine its state.
     */
    public synchronized LobbyQueueEntry findEntry(InternetLobbyGame game) {
        // look up by nonce
        Nonce n = game.getNonce();
        
        synchronized(lock) {
           // Looks up entriesByNonce directly, rather than comparing with sameAs as cancelGame
           // does.
           return entriesByNonce.containsKey(n) ? (LobbyQueueEntry) entriesByNonce.get(n) : null; 
        }
    }
    
    
    /**
     * Return an ArrayList of the InternetLobbyGame objects of the active entries.
     * @return
     */
    public synchronized ArrayList getGames() {
        ArrayList result = new ArrayList();
        
        synchronized(lock) {
            // Only active entries are included. The list is new, but the games in it are shared.
            for (Iterator it = activeEntries.iterator(); it.hasNext();) {
                result.add(((LobbyQueueEntry) it.next()).game);
            }
        }
        
        return result; 
    }
    
    
    /**
     * Set the second delay.  If positive and started, message 4 is sent
     * with this delay for every queued and active entry.
     */
    public synchronized void setSecondDelay(long delay) {
        secondDelay = delay;
        
        // As with setFirstDelay, each call adds a batch. This one also covers active entries.
        if (secondDelay > 0 && handlerThread != null && handlerThread.handler != null) {
            synchronized (lock) {
                for (Iterator it = queuedEntries.iterator(); it.hasNext();) {
                    handlerThread.handler.sendMessageDelayed(handlerThread.handler.obtainMessage(4,it.next()),secondDelay);
                }
                for (Iterator it = activeEntries.iterator(); it.hasNext();) {
                    handlerThread.handler.sendMessageDelayed(handlerThread.handler.obtainMessage(4,it.next()),secondDelay);
                }
            }
        }
    }
    
    
    /**
     * Return true if started.
     */
    public synchronized boolean isStarted() {
        return handlerThread != null;
    }
    
    
    /**
     * Begin managing the queue.  Can't have more than 1 at a time.
     */
    public synchronized void start() {
        if (handlerThread != null) throw new IllegalStateException("Can't start when already started.");
        
        handlerThread = new LobbyQueueThread(this);
        handlerThread.start();
        
        // wait for the thread's handler
        try {
            // Messages can't be sent until the thread has made its handler, so this polls every 10
            // ms.
            while(handlerThread.handler == null) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException("Interrupted when setting up thread.");
        }
        
        // Delayed messages are scheduled first, then creates. A create for the first waiting entry
        // counts as pending, so the capacity check below adds none. Example: with capacity 3, one
        // queued and one waiting, only the waiting entry's create is sent.
        synchronized (lock) {
            
        	// delayed messages for queued entries
        	if (firstDelay > 0) {
                for (Iterator it = queuedEntries.iterator(); it.hasNext();) {
                    handlerThread.handler.sendMessageDelayed(handlerThread.handler.obtainMessage(2,it.next()),firstDelay);
                }
        	}
        	
        	// delayed messages for queued and active entries
            if (secondDelay > 0) {
                for (Iterator it = queuedEntries.iterator(); it.hasNext();) {
                    handlerThread.handler.sendMessageDelayed(handlerThread.handler.obtainMessage(4,it.next()),secondDelay);
                }
                for (Iterator it = activeEntries.iterator(); it.hasNext();) {
                    handlerThread.handler.sendMessageDelayed(handlerThread.handler.obtainMessage(4,it.next()),secondDelay);
                }
            }
            
            // if there are waiting entries, send a create message for the first.
            if (waitingEntries.size() > 0) {
                handlerThread.handler.sendMessage(handlerThread.handler.obtainMessage(1,waitingEntries.get(0)));
            }
            
            // Finally, if we are below capacity and no creation messages exist,
            // enqueue one immediately.
            
            if (!handlerThread.handler.hasMessages(1)
                    && queuedEntries.size() + waitingEntries.size() < capacity) {
                handlerThread.handler.sendMessage(handlerThread.handler.obtainMessage(1,null));
            }
        }
    }
    
    
    /**
     * Stop managing the lobby.  This sends the quit message (0).
     */
    public synchronized void stop() {
        if (handlerThread != null) {
            // Does not wait for the thread to end. Once this is cleared, isStarted() is false and
            // start() may launch a new thread.
            handlerThread.handler.sendMessage(handlerThread.handler.obtainMessage(0));
            handlerThread = null;
        }
    }
    
}
