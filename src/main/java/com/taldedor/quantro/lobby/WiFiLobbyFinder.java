package com.taldedor.quantro.lobby;

import android.content.Context;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Tracks lobbies by lobby id. The delegate and context are held weakly, so callbacks are skipped
 * once the delegate has been collected.
 */
public class WiFiLobbyFinder {

    /*  Allow the end-user to discover WiFi lobbies on the same LAN.
     *  
     *  Lobbies are found using startScan(); the delegate is told of
     *  lobbies found, updated and lost.
     */
    
    
    WeakReference delegate;
    WeakReference context;
    int sendPort;
    int listenPort;
    int intervalMillis;
    long expiryMillis;
    
    Hashtable<String, LobbyDescription> lobbies = new Hashtable<String, LobbyDescription>();
    
        
    LobbyScanThread scanThread = null;
    
    
    public WiFiLobbyFinder(LobbyFinderListener ld, int sendPort, int listenPort, int intervalMillis, long expiryMillis, Context c) {
        if (ld == null) throw new NullPointerException("Null delegate given!");
        if (c == null) throw new NullPointerException("Null context given!");
        
        this.delegate = new WeakReference(ld);
        this.context = new WeakReference(c);
        
        this.sendPort = sendPort;
        this.listenPort = listenPort;
        this.intervalMillis = intervalMillis;
        this.expiryMillis = expiryMillis;
    }
    
    
    
    /**
     * A known id is replaced and reported as updated; a new id is reported as found. The delegate
     * is called while this finder's lock is held.
     */
    synchronized void addLobby(LobbyDescription ld) {
        String id = ld.getLobbyId();
        
        LobbyFinderListener l = (LobbyFinderListener) delegate.get();
        
        if (lobbies.containsKey(id)) {
            // a lobby exists and is being updated
            lobbies.put(id, ld);
            
            // pass on
            if (l != null) l.onLobbyUpdated(this, id, ld);
        }
        else {
            // no lobby was found.  new discovery!
            lobbies.put(id, ld);
            
            // let delegate know
            if (l != null) l.onLobbyFound(this, id, ld);
        }
    }
    
    
    public boolean startScan() {
        boolean retval = false;
        
        // Only one scan runs at a time. A second call returns false and keeps the current list.
        if (scanThread == null) {
            lobbies.clear();
            
            scanThread = new LobbyScanThread(this,this,intervalMillis,expiryMillis);
            scanThread.start();
            
            retval = true;
        }
        
        return retval;
    }
    
    /**
     * Resolves the given hostname and probes it for a lobby.
     * @param hostname
     * @return false if the host can't be resolved or the probe isn't made.
     */
    public synchronized boolean probeHost(String hostname) {
    	boolean retval = false;
    	try {
    		InetAddress address = InetAddress.getByName(hostname);
    		retval = probeAddress(address);
    	}
    	catch (UnknownHostException e) {}
    	
    	return retval;
    }
    
    /**
     * Probes the given address, on the listen port, for a lobby.  Only
     * works while a scan is running.
     * @param address
     * @return
     */
    public synchronized boolean probeAddress(InetAddress address) {
    	boolean retval = false;
    	
    	InetSocketAddress isaddress = new InetSocketAddress(address, listenPort);
    	
    	// Returns false without probing unless a scan thread is running and alive.
    	LobbyScanThread thread = scanThread;
    	if (thread == null || !thread.running || !thread.isAlive()) return false;

    	retval = thread.probe(isaddress);
    	
    	return retval;
    }
    
    /**
     * Unknown ids are ignored, and no callback is made for them.
     */
    synchronized void removeLobby(LobbyDescription ld) {
        String id = ld.getLobbyId();
        
        LobbyFinderListener l = (LobbyFinderListener) delegate.get();
        
        if (lobbies.containsKey(id)) {
            // a known lobby is lost
            lobbies.remove(id);
            
            // pass on
            if (l != null) l.onLobbyLost(this, id);
        }
    }
    
    
    public boolean stopScan() {
        boolean retval = false;
        
        if (scanThread != null) {
            // Clearing the flag asks the thread to end. The join is retried after every interrupt,
            // so scanThread is cleared only once the thread has died; the interrupt is not
            // re-raised.
            scanThread.running = false;
            
            boolean join_repeat;
            do {
                join_repeat = false;
                try {
                    scanThread.join();
                } catch (InterruptedException e) {
                    join_repeat = true;
                }
            } while (join_repeat);
            scanThread = null;
            retval = true;
        }
        
        return retval;
    }
    
    
    public synchronized Hashtable<String, LobbyDescription> getLobbies() {
        // Shallow copy: callers may iterate it freely, but the descriptions themselves are shared.
        return (Hashtable<String, LobbyDescription>) lobbies.clone();
    }
    
    
    /**
     * A lobby found on the network: LobbyFinder's description, under the name this finder's
     * users know it by.
     */
    public static class LobbyDescription extends LobbyFinder.LobbyDescription {
        
        public LobbyDescription(SocketAddress socketAddress, Nonce nonce, String name, long ageMillis, int numPeople, int maxPeople) {
            super(socketAddress, nonce, name, ageMillis, numPeople, maxPeople);
        }
    }
}
