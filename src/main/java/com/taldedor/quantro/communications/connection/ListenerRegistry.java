package com.taldedor.quantro.communications.connection;

import java.util.Hashtable;

/**
 * Associates a single listener with a given port, and as incoming
 * connections are made, matches them to interested outgoing connections.
 * 
 * ListenerRegistry variables should be synchronized when changed, so listener
 * threads receive up-to-date information.
 */
class ListenerRegistry {

	
	// The registered port listeners, by port
	private static Hashtable listeners = new Hashtable();
	
	// An object we use for listeners to call
	private static ListenerRegistry registry = new ListenerRegistry();
	
	/**
	 * The listeners lock is held across lookup, creation and put, so concurrent callers for one
	 * port never start two listeners at once.
	 */
	public static void addHandler(int port, ConnectionOffer offer) {
		// Do we have a registered PortListener?  If so,
		// add this handler.  Otherwise, we must create
		// one.
		synchronized (listeners) {
			// Does a listener exist?  We'll only use a listener if it's actively listening
			// ((synchronized lock on port listener)).
			Integer portI = new Integer(port);
			PortListener listener = listeners.containsKey(portI)
									? (PortListener) listeners.get(portI)
									: null;
			
			if (listener != null) {
				// add a handler.  However, if the handler can't be added because the 
				// PortListener stopped listening, we'll create a new one.
				synchronized (listener) {
					// note: by locking on the PortListener, we guarantee that other
					// handlers it has won't attempt to sever it during processing
					// (meaning the listening will be true until the operation at the
					// very least completes)
					if (listener.listening) {
						// The listener's lock keeps its run loop from shutting down between the
						// listening check and this add. That loop checks for zero handlers under
						// the same lock.
						listener.addHandler(offer);
					}
					else {
						// abort
						listener = null;
					}
				}
			}
			
			// A listener that stopped is replaced by a new one under the same port key.
			if (listener == null) {
				// create and start a listener; add the handler.
				listener = new PortListener(registry, port);
				listeners.put(portI, listener);
				
				// The handler is added before start, so the new thread's first zero-handler check
				// does not stop it at once.
				listener.addHandler(offer);
				listener.start();
			}
		}
	}
	
	/**
	 * Nothing happens if no listener exists for the port. A listener whose last handler is removed
	 * stops itself.
	 */
	public static void removeHandler(int port, ConnectionOffer offer) {
		// Remove the given handler, if it exists.
		synchronized (listeners) {
			Integer portI = new Integer(port);
			PortListener listener = listeners.containsKey(portI)
									? (PortListener) listeners.get(portI)
									: null;
			
			if (listener != null) {
				// remove the handler.  We can ignore the results:
				// if this fails, no harm.
				synchronized (listener) {
					// note: by locking on the PortListener, we guarantee that other
					// handlers won't access it during processing
					listener.removeHandler(offer);
				}
			}
		}
	}
}
