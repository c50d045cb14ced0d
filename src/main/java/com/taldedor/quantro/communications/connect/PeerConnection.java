package com.taldedor.quantro.communications.connect;

import com.taldedor.quantro.communications.connection.StatefulConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.wrapped.WrappedSocket;
import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.lobby.InternetLobbyGame;

import java.lang.ref.WeakReference;
import java.net.SocketAddress;
import java.util.Random;

/**
 * Status values set here: 0 after activate, 1 while a request is pending, 3 once a socket is
 * accepted, 2 after failure, -1 when inactive.
 */
public class PeerConnection extends StatefulConnection implements PeerInfo {
    
	WeakReference listener;
	private boolean active;
	Nonce remoteNonce;
	String remoteName;
	
	// Id of the pending request; -1 when there is none.
	long taskId;

	
	/* Exactly one of the lobby through which this connection is made,
	 * or the game in which this connection is allowed, is non-null.
	 */
	InternetLobby lobby;
	Nonce lobbyNonce;
	InternetLobbyGame game;
	
	
	
	/* Connection details for this challenge: where to obtain the peer
	 * and how to let them into the lobby / game.
	 */
	String name;
	SocketAddress address;
	byte mode;
	Nonce localNonce;
	String password;
	String displayName;
	int port;
	
	
	
	/* A nonce for this session, regardless of the peer. */
	Nonce sessionNonce;
	
	public PeerConnection(PeerListener pl, String name, SocketAddress address, InternetLobby lobby, byte mode, Nonce localNonce, String password, String displayName, int port, Class ccClass)
		throws IllegalAccessException, InstantiationException {
		
		this(pl, name, address, lobby, null, mode, localNonce, password, displayName, port, ccClass);
	}
	
    private PeerConnection(PeerListener pl, String name, SocketAddress address, InternetLobby lobby, InternetLobbyGame game, byte mode, Nonce localNonce, String password, String displayName, int port, Class ccClass)
	    throws IllegalAccessException, InstantiationException {
	
	    // Exactly one of lobby and game must be given; both cases throw the same message.
	    if (lobby != null && game != null) {
		    throw new IllegalArgumentException("Either lobby or game non-null, not both or neither.");
	    }
	    if (lobby == null && game == null) {
		    throw new IllegalArgumentException("Either lobby or game non-null, not both or neither.");
	    }
	    
	    // The listener is held weakly, so every callback first checks it is still there and
	    // otherwise skips it.
	    listener = new WeakReference(pl);
	
	    this.name = name;
	    this.address = address;
	    this.lobby = lobby;
	    this.game = game;
	    this.mode = mode;
	    this.localNonce = localNonce;
	    this.password = password;
	    this.displayName = displayName;
	    this.port = port;
	    
	    taskId = -1l;
	    
	    if (lobby != null)
		    lobbyNonce = lobby.getNonce();
	    else
	    	lobbyNonce = game.getNonce();
	    
	    setConnectionClass(ccClass, 5);
	
	    // Make sure our display name is not too long.
	    while (this.displayName.getBytes().length > 60) {
		    this.displayName = this.displayName.substring(0, this.displayName.length() - 1);
	    }
	    
	    // Create a session nonce.
	    sessionNonce = new Nonce(128);
    }	
    
    public PeerConnection(PeerListener pl, String name, SocketAddress address, InternetLobbyGame game, byte mode, Nonce localNonce, String password, String displayName, int port, Class ccClass)
    	throws IllegalAccessException, InstantiationException {
    	this(pl, name, address, null, game, mode, localNonce, password, displayName, port, ccClass);
    }
    
	@Override
	public void activate() {
		if (active) {
			throw new IllegalStateException("Already active");
		}
		
		remoteNonce = null;
		remoteName = null;
		active = true;
		
		setState(0);
	}
	
	@Override
	public void dispatchEvent(long id, int event) {
		// Stale ids and connections not in status 1 drop the event; unlisted event codes are
		// ignored.
		if (id != taskId || getState() != 1)
			return;
		
		PeerListener pl = (PeerListener) listener.get();
		if (pl == null)
			return;
		
		switch (event) {
		case 1:
			pl.onOpen(this);
			break;
		case 2:
			pl.onClose(this);
			break;
		case 5:
			pl.onReady(this);
			break;
		case 6:
			pl.onJoin(this);
			break;
		case 7:
			pl.onLeave(this);
			break;
		case 11:
			pl.onAccept(this);
			break;
		default:
			break;
		}
	}
	
	public synchronized void setPassword(String password) {
        this.password = password;
    }
	
	@Override
	public synchronized boolean isCurrent(long id) {
		// After a socket is accepted (status 3) the old id is no longer current.
		return (taskId == id && getState() == 1);
	}

	@Override
	public boolean acceptConnection(long id, WrappedSocket wsocket,
			String peerName, Nonce peerNonce) {
		if (id != taskId || getState() != 1)
			return false;
		
		// The remote identity is stored before onAccept so the listener can read it.
		remoteNonce = peerNonce;
		remoteName = peerName;
		
		// onAccept does not fire if installing the socket fails; the caller then gets
		// false and status is 2.
		// Connected before the observer hears that it is available, so it can send at once.
		try {
			setState(3);
			instantiateConnection(wsocket);
		}
		catch (Exception e) {
			// we failed: don't accept.
			setState(2);
			return false;
		}
		PeerListener pl = (PeerListener) listener.get();
		if (pl != null) {
			pl.onAccept(this);
		}
		return true;
	}

	@Override
	public boolean resolveStep(long id, boolean success, int step, int result1,
			int result2) {
		
		if (id != taskId || getState() != 1)
			return false;

		PeerListener pl = (PeerListener) listener.get();
		
		// Stays true when the listener is gone or the step asks for no confirmation.
		boolean approved = true;
		switch (step) {
		case 0:
			// This is an error state: close.
			setState(2);
			return false;
		case 1:
			
			if (pl != null) {
				approved = pl.confirmSelection(this, result1, result2);
			}
			break;
		case 2:
			if (pl != null) {
				pl.onFailure(this);
			}
			approved = false;
			break;
		case 3:
			
			if (pl != null) {
				approved = pl.confirmReason(this, mapReason(result1));
			}
			break;
		case 4:
			if (pl != null) {
				pl.onFailure(this);
			}
			approved = false;
			break;
		case 5:
			
			if (pl != null) {
				// if we like, approve.
				approved = pl.confirmMode(this, 0);
			}
			break;
		case 6:
			
			if (pl != null) {
				// if we like, approve.
				approved = pl.confirmMode(this, 1);
			}
			break;
		}
		
		// A failed step or a refusal closes the connection; for unknown steps success alone
		// decides.
		if (!success || !approved) {
			setState(2);
		}
		return approved;
	}
	
	/**
	 * Codes 0-3 map to themselves, 4-8 shift up by one, 9 becomes 4; anything else throws.
	 */
	public int mapReason(int request) {
		int reason = -1;
		switch (request) {
		case 0:		reason = 0;		break;
		case 1:		reason = 1;		break;
		case 2:		reason = 2;		break;
		case 3:		reason = 3;		break;
		case 4:		reason = 5;		break;
		case 5:		reason = 6;		break;
		case 6:		reason = 7;		break;
		case 7:		reason = 8;		break;
		case 8:		reason = 9;		break;
		case 9:		reason = 4;		break;
		default:
			throw new IllegalArgumentException("Don't understand reason " + request);
		}
		return reason;
	}

	@Override
	public InternetLobby getLobby(long id) {
		return lobby;
	}

	@Override
	public void deactivate() {
		if (!active) {
			throw new IllegalStateException("Already inactive");
		}
		
		int state = getState();
		// Only states other than 1, 2, 3, 5 and 6 may be deactivated.
		if (state == 1 || state == 3 || state == 6 || state == 5 || state == 2) {
			throw new IllegalStateException("Connected, or at least not disconnected.");
		}
		
		active = false;
		setState(-1);
	}
	
	
	@Override
	protected synchronized void setDisplayName(String peerName) {
		remoteName = peerName;
	}

	@Override
	public InternetLobbyGame getGame(long id) {
		return game;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public Nonce getLocalNonce(long id) {
		return localNonce;
	}

	@Override
	public void connect() {
		int state = getState();
		if (state == 1 || state == 3 || state == 6 || state == 5 || state == 2) {
			throw new IllegalStateException("Connected, or at least not disconnected.");
		}

		try {
			// Status is 1 before the request starts. The worker asks isCurrent, which waits for
			// this lock, before it acts on the request, so it sees taskId set.
			synchronized (this) {
				setState(1);
				taskId = PendingRequestRegistry.startRequest(this);
			}
		} catch (Exception e) {
			// failed?
			e.printStackTrace();
			PeerListener pl = (PeerListener) listener.get();
			if (pl != null) {
				pl.onFailure(this);
			}
			// The listener hears onFailure before the status changes to 2.
			setState(2);
		}
	}

	@Override
	public String getPassword(long id) {
		return password;
	}

	@Override
	public synchronized void disconnect() {
		// Only a pending request is cancelled; resetting taskId to -1 makes late callbacks with
		// the old id do nothing.
		if (getState() == 1) {
			PendingRequestRegistry.cancelRequest(this, taskId);
			taskId = -1l;
		}
		
		remoteName = null;
		remoteNonce = null;
		super.disconnect();
	}

	@Override
	public byte getMode(long id) {
		return mode;
	}

	@Override
	public String getDisplayName(long id) {
		return displayName;
	}

	@Override
	public String getName(long id) {
		return name;
	}

	@Override
	public SocketAddress getAddress(long id) {
		return address;
	}

	@Override
	public int getPort(long id) {
		// if this port is zero or less, pick a random port from 52000 to 52999.
		return (port <= 0 ? 52000 + (new Random()).nextInt(1000) : port);
	}

	public Nonce getRemoteNonce() {
		return remoteNonce;
	}

	public String getRemoteName() {
		return remoteName;
	}

	@Override
	public SocketAddress getRemoteAddress() {
		return null;
	}

	@Override
	public String getDisplayName() {
		return remoteName;
	}

	@Override
	public Nonce getPersonalNonce() {
		return remoteNonce;
	}

	/**
	 * The label is the name this side gives the peer.
	 */
	@Override
	public synchronized void setLabel(String label) {
		displayName = label;
	}

	@Override
	public Nonce getSessionNonce() {
		return sessionNonce;
	}
}
