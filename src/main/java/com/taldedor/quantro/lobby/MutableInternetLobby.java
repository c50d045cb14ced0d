/*
 * Adds an edit key to a lobby and uses it to drive the server: it asks for work orders, confirms
 * them, hosts, closes and requests match tickets. Every exchange follows the same steps. It resets
 * mLastReason, checks local preconditions, fills a Hashtable and sends it through makeRequest, and
 * uses a 5000 ms timeout when the one given is not positive. Each failure is recorded as an
 * mLastError code and thrown as an exception. A work order from sendMaintainRequest or
 * sendOpenGameRequest is meant to be passed back to the matching confirm method, which checks it
 * against this lobby before sending.
 */
package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.web.WebQuery;
import com.taldedor.quantro.communications.web.WebResponse;
import com.taldedor.quantro.lobby.exception.CommunicationErrorException;
import com.taldedor.quantro.lobby.exception.ConfirmErrorException;
import com.taldedor.quantro.lobby.exception.ConfirmTimeoutException;
import com.taldedor.quantro.lobby.exception.RequestErrorException;
import com.taldedor.quantro.lobby.exception.RequestTimeoutException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class MutableInternetLobby extends InternetLobby {

	private static final long serialVersionUID = -6987982069612692546L;
	
	/**
	 * Null until a constructor or response sets it; while null, confirmMaintain skips its key
	 * comparison, and the request builders put it into a Hashtable, which rejects null values.
	 */
	protected Nonce mEditKey;
	
	/**
	 * Origin 2 marks a lobby of this class; callers obtain instances through copy rather than this
	 * protected constructor.
	 */
	protected MutableInternetLobby() {
		super();
		
		mOrigin = 2;
		mEditKey = null;
	}
	
	
	// Serialization code
	private void readObject(ObjectInputStream r) throws IOException, ClassNotFoundException {
		// This class's part of the stream is only the edit key, so readObject must read exactly
		// the one object writeObject writes; the superclass's fields are handled by its own
		// serialization.
		mEditKey = (Nonce) r.readObject();		
	}
	private void writeObject(ObjectOutputStream w) throws IOException {
		w.writeObject(mEditKey);
	}
	
	
	// MAIN METHODS
	

	/**
	 * Requests a work order for maintaining this lobby, using the default timeout.
	 * 
	 * @return
	 * @throws RequestErrorException
	 * @throws RequestTimeoutException
	 */
	public LobbyWorkOrder maintainRequest() throws RequestErrorException, RequestTimeoutException {
		// A timeout of 0 makes sendMaintainRequest fall back to 5000 ms.
		return sendMaintainRequest(0);
	}	
	
	/**
	 * Requests a work order for opening a new game, using the default timeout.
	 * The game is created later by confirmOpenGame.
	 * 
	 * @return
	 * @throws RequestErrorException
	 * @throws RequestTimeoutException
	 */
	public LobbyWorkOrder openGameRequest() throws RequestErrorException, RequestTimeoutException {
		return sendOpenGameRequest(0);
	}
	
	/**
	 * Passes 5000 ms explicitly; after a successful close, mStatus becomes 1 and every method that
	 * requires status 0 fails with code -1.
	 */
	public void close() throws CommunicationErrorException {
		sendClose(5000);
	}
	
	public void host() throws CommunicationErrorException {
		sendHost(5000);
	}
	
	
	// HELPER AND INTERNAL METHODS
	
	
	public synchronized MutableInternetLobby copy() {
		MutableInternetLobby other = new MutableInternetLobby();
		// Fills the new instance through copyInto, so the superclass state and the edit key travel
		// together.
		this.copyInto(other);
		return other;
	}
	
	/**
	 * Delegates with a 5000 ms timeout.
	 */
	@Override
    public LobbySession findMatch(String user_id, String xl) throws CommunicationErrorException {
        return findMatch(user_id, xl, 5000);
    }
	
	/**
	 * Requests a match ticket for the given user from the server: the host and port of the
	 * match-making server, as a LobbySession.
	 * 
	 * @param user_id
	 * @param xl May be null, in which case it is not sent.
	 * @param timeoutms
	 * @return
	 * @throws CommunicationErrorException
	 */
	@Override
	public LobbySession findMatch(String user_id, String xl, int timeoutms) throws CommunicationErrorException {
        // Only the reason is reset here; mLastError keeps its old value until one of the paths
        // below assigns it.
        mLastReason = -1;
        
        if (mStatus != 0) {
            mLastError = -1;
            throw new CommunicationErrorException().setErrorCodes(mLastError, mLastReason);
        }
        
        // Every exception in this block, including the CommunicationErrorExceptions thrown below,
        // reaches the outer catch. Those are rethrown unchanged and anything else becomes code 7.
        // For example, a null user_id makes Hashtable.put throw NullPointerException, which ends
        // as code 7.
        try {
            // send the message and see how we do
            Hashtable<String,Object> data = new Hashtable<String,Object>();
            data.put("action", "match_ticket_lobby");
            data.put("nonce", getNonce());
            data.put("key", mEditKey);
            data.put("user_id", user_id);
            // Leaving the entry out, rather than putting null, is required because Hashtable
            // rejects null values.
            if (xl != null) data.put("xl", xl);
            
            // send and wait for response
            WebQuery request = makeRequest(data);
            WebResponse[] cv;
            try {
                cv = request.send(timeoutms <= 0 ? 5000 : timeoutms);
            } catch (Exception e) {
                e.printStackTrace();
                mLastError = 1;
                throw new CommunicationErrorException().setErrorCodes(mLastError,-1);
            }
            
            if (cv == null || cv.length == 0) {
                mLastError = 1;
                throw new CommunicationErrorException().setErrorCodes(mLastError,-1);
            }
    
            // Here failure is tested before error, so a response reporting both yields code 3 with
            // no reason. The other methods test error first.
            if (cv[0].isFailure() ) {
                mLastError = 3;
                throw new CommunicationErrorException().setErrorCodes(mLastError,-1);
            }
    
            if (cv[0].isError() ) {
                mLastError = 2;
                mLastReason = LobbyReason.fromString(cv[0].getString("reason"));
                throw new CommunicationErrorException().setErrorCodes(mLastError,mLastReason);
            }
            
            // success, apparently.
            String match_ticket = cv[0].getString( "match_ticket" );
            // The ticket string and work value are copied straight from the first response into
            // the session; no further validation happens here.
            int work = cv[0].getInt("work");
            return new LobbySession(match_ticket,work);
            
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof CommunicationErrorException) throw (CommunicationErrorException) e;   
            mLastError = 7;
            throw new CommunicationErrorException().setErrorCodes(mLastError,-1);
        }
    }
	
    @Override
    protected void setFromResponse(WebResponse msg, int n) {
        
        // update key
        String nonce;
        // A negative n reads the top-level "key"; otherwise the indexed form of "key" is read for
        // entry n of the response.
        if (n < 0) nonce = msg.getString("key");
        else nonce = msg.getString("key", "<L>", n);
        // A missing key, or one Nonce cannot parse, leaves the previous edit key in place.
        if (nonce != null) {
            try {
                mEditKey = new Nonce(nonce);
            } catch (IOException e) { e.printStackTrace(); }
        }
        
        // The key is set before the superclass reads the rest of the response.
        super.setFromResponse(msg, n);
    }
    

	protected void copyInto(MutableInternetLobby other) {
		// The edit key is assigned by reference, so the copy and the original share the same Nonce
		// object.
		super.copyInto(other);
		// copy here
		other.mEditKey = mEditKey;
	}
	
	
	public void confirmMaintain(LobbyWorkOrder workOrder) throws ConfirmErrorException, ConfirmTimeoutException {
		confirmMaintain(workOrder, 0);
	}
	/**
	 * Checks run in order and stop at the first mismatch: an invalid or null order gives -2. A
	 * lobby nonce, edit key or order kind that doesn't match gives -3, but a null local nonce or
	 * key skips its comparison.
	 */
	public void confirmMaintain(LobbyWorkOrder workOrder, int timeoutms) throws ConfirmErrorException, ConfirmTimeoutException {
		mLastReason = -1;
		
		if (workOrder==null || !workOrder.isValid()) {
		    mLastError = -2;
			throw new ConfirmErrorException().setErrorAndReason(mLastError, mLastReason);
		}
		
		if (nonce != null && !nonce.matches(workOrder.getLobbyNonce())) {
		    mLastError = -3;
		    throw new ConfirmErrorException().setErrorAndReason(mLastError,mLastReason);
		}
		
		
		if (mEditKey != null && !mEditKey.matches(workOrder.getLobbyEditKey())) {
		    mLastError = -3;
		    throw new ConfirmErrorException().setErrorAndReason(mLastError,mLastReason);
		}
		
		if (!workOrder.isMaintain()) {
		    mLastError = -3;
		    throw new ConfirmErrorException().setErrorAndReason(mLastError,mLastReason);
		}
		
		
		// construct a message to send to gatekeeper.
        Hashtable<String,Object> data = new Hashtable<String,Object>();
        data.put("action", "maintain_confirm");
        // The work order supplies its own fields; the lobby adds only the action name.
        workOrder.putParameters(data);
        
        WebQuery request = makeRequest(data);
        // For example, 0 or -1 becomes 5000 ms, while 2000 is kept.
        timeoutms = timeoutms <= 0 ?  5000 : timeoutms;
        
        // send and wait for response
        WebResponse[] cv;
        try {
            cv = request.send(timeoutms);
        } catch (Exception e) {
            // Any exception from send, not only a timeout, is reported as a
            // ConfirmTimeoutException with code 1.
            mLastError = 1;
            throw new ConfirmTimeoutException().setErrorAndReason(mLastError,mLastReason);
        }
        
        if (cv == null || cv.length == 0) {
            mLastError = 1;
            throw new ConfirmTimeoutException().setErrorAndReason(mLastError,mLastReason);
        }

        // The error case is tested first, so only a response that isn't an error can give code 3.
        if (cv[0].isError() ) {
            mLastError = 2;
            mLastReason = LobbyReason.fromString(cv[0].getString("reason"));
            throw new ConfirmErrorException().setErrorAndReason(mLastError,mLastReason);
        }
        
        if (cv[0].isFailure() ) {
            mLastError = 3;
            throw new ConfirmErrorException().setErrorAndReason(mLastError,mLastReason);
        }
        
        // update the lobby
        setFromResponse(cv[0]);
	}
	
	
	public InternetLobbyGame confirmOpenGame(LobbyWorkOrder workOrder) throws ConfirmErrorException, ConfirmTimeoutException {
		return confirmOpenGame(workOrder, 0);
	}
	/**
	 * Creates a game from a confirmed open-game work order. Only the order's validity, lobby nonce
	 * and kind are checked locally before sending.
	 */
	public InternetLobbyGame confirmOpenGame(LobbyWorkOrder workOrder, int timeoutms) throws ConfirmErrorException, ConfirmTimeoutException {
		mLastReason = -1;
		
		if (workOrder==null || !workOrder.isValid()) {
		    mLastError = -2;
			throw new ConfirmErrorException().setErrorAndReason(mLastError, mLastReason);
		}
		
		if (nonce != null && !nonce.matches(workOrder.getLobbyNonce())) {
		    mLastError = -3;
		    throw new ConfirmErrorException().setErrorAndReason(mLastError,mLastReason);
		}
		
		
		if (!workOrder.isOpenGame()) {
		    mLastError = -3;
		    throw new ConfirmErrorException().setErrorAndReason(mLastError,mLastReason);
		}
		
		
		// construct a message to send to gatekeeper.
        Hashtable<String,Object> data = new Hashtable<String,Object>();
        data.put("action", "open_game_confirm");
        workOrder.putParameters(data);
        
        WebQuery request = makeRequest(data);
        timeoutms = timeoutms <= 0 ?  5000 : timeoutms;
        
        // send and wait for response
        WebResponse[] cv;
        try {
            cv = request.send(timeoutms);
        } catch (Exception e) {
            mLastError = 1;
            throw new ConfirmTimeoutException().setErrorAndReason(mLastError,mLastReason);
        }
        
        if (cv == null || cv.length == 0) {
            mLastError = 1;
            throw new ConfirmTimeoutException().setErrorAndReason(mLastError,mLastReason);
        }

        if (cv[0].isError() ) {
            mLastError = 2;
            mLastReason = LobbyReason.fromString(cv[0].getString("reason"));
            throw new ConfirmErrorException().setErrorAndReason(mLastError,mLastReason);
        }
        
        if (cv[0].isFailure() ) {
            mLastError = 3;
            throw new ConfirmErrorException().setErrorAndReason(mLastError,mLastReason);
        }
        
        // build the game
        try{
            // The game's nonce and edit key come from the work order, not from the response; an
            // IOException from parsing either string gives code 5.
            InternetLobbyGame game = InternetLobbyGame.fromResponse(new Nonce(workOrder.getGameNonce()), new Nonce(workOrder.getGameEditKey()), cv[0], -1);
            // This ConfirmErrorException is not an IOException, so it leaves the method directly
            // rather than through the catch below.
            if (game == null) {
                mLastError = 5;
                throw new ConfirmErrorException().setErrorAndReason(mLastError, mLastReason);
            }
            
            return game;
        } catch (IOException e) {
            mLastError = 5;
            throw new ConfirmErrorException().setErrorAndReason(mLastError,mLastReason);
        }
	}
	
	
	@Override
	public synchronized InternetLobby makeCopy() {
	    return copy();
	}

    

	/**
	 * Requests a work order for maintaining this lobby.
	 * 
	 * @param timeoutms Timeout in milliseconds; 5000 is used if not positive.
	 * @return A LobbyWorkOrder built from the server's response.
	 * @throws RequestErrorException If the lobby is not open, or the server
	 * 		rejects the request or returns unusable data.
	 * @throws RequestTimeoutException If no response is received.
	 */
	public LobbyWorkOrder sendMaintainRequest(int timeoutms) throws RequestErrorException, RequestTimeoutException {
		// Requires an open lobby (status 0); otherwise code -1 is recorded and no request is sent.
		mLastReason = -1;
		
		if (mStatus != 0) {
		    mLastError = -1;
		    throw new RequestErrorException().setErrorAndReason(mLastError, mLastReason);
		}
		
		// construct a message to send to gatekeeper.
        Hashtable<String,Object> data = new Hashtable<String,Object>();
        data.put("action", "maintain_request");
        data.put("nonce", nonce);
        // A null nonce or edit key makes Hashtable.put throw NullPointerException here, before
        // anything is sent, and it is not converted to a lobby exception.
        data.put("key", mEditKey);
        
        WebQuery request = makeRequest(data);
        timeoutms = timeoutms <= 0 ?  5000 : timeoutms;
        
        // send and wait for response
        WebResponse[] cv;
        try {
            cv = request.send(timeoutms);
        } catch (Exception e) {
            mLastError = 1;
            throw new RequestTimeoutException().setErrorAndReason(mLastError,mLastReason);
        }
        
        if (cv == null || cv.length == 0) {
            mLastError = 1;
            throw new RequestTimeoutException().setErrorAndReason(mLastError,mLastReason);
        }

        if (cv[0].isError() ) {
            mLastError = 2;
            mLastReason = LobbyReason.fromString(cv[0].getString("reason"));
            throw new RequestErrorException().setErrorAndReason(mLastError,mLastReason);
        }
        
        if (cv[0].isFailure() ) {
            mLastError = 3;
            throw new RequestErrorException().setErrorAndReason(mLastError,mLastReason);
        }
        
        // build the work order
        try{
            // mLastError is cleared before the order is built, so a successful return leaves it 0,
            // and an IllegalArgumentException from the constructor overwrites it with 5.
            mLastError = 0;
            return new LobbyWorkOrder(this, cv[0]);
        } catch (IllegalArgumentException e) {
            mLastError = 5;
            throw new RequestErrorException().setErrorAndReason(mLastError,mLastReason);
        }
	}

    /**
     * Requests a work order for opening a new game in this lobby.
     * 
     * @param timeoutms Timeout in milliseconds; 5000 is used if not positive.
     * @return A LobbyWorkOrder built from the server's response.
     * @throws RequestErrorException If the lobby is not open, or the server
     * 		rejects the request or returns unusable data.
     * @throws RequestTimeoutException If no response is received.
     */
    public LobbyWorkOrder sendOpenGameRequest( int timeoutms) throws RequestErrorException, RequestTimeoutException {
        // Identical in flow and error codes to sendMaintainRequest; only the action name differs.
        mLastReason = -1;
        
        if (mStatus != 0) {
            mLastError = -1;
            throw new RequestErrorException().setErrorAndReason(mLastError, mLastReason);
        }
        
        // construct a message to send to gatekeeper.
        Hashtable<String,Object> data = new Hashtable<String,Object>();
        data.put("action", "open_game_request");
        data.put("nonce", nonce);
        data.put("key", mEditKey);
        
        WebQuery request = makeRequest(data);
        timeoutms = timeoutms <= 0 ?  5000 : timeoutms;
        
        // send and wait for response
        WebResponse[] cv;
        try {
            cv = request.send(timeoutms);
        } catch (Exception e) {
            mLastError = 1;
            throw new RequestTimeoutException().setErrorAndReason(mLastError,mLastReason);
        }
        
        if (cv == null || cv.length == 0) {
            mLastError = 1;
            throw new RequestTimeoutException().setErrorAndReason(mLastError,mLastReason);
        }

        if (cv[0].isError() ) {
            mLastError = 2;
            mLastReason = LobbyReason.fromString(cv[0].getString("reason"));
            throw new RequestErrorException().setErrorAndReason(mLastError,mLastReason);
        }
        
        if (cv[0].isFailure() ) {
            mLastError = 3;
            throw new RequestErrorException().setErrorAndReason(mLastError,mLastReason);
        }
        
        // build the work order
        try{
            mLastError = 0;
            return new LobbyWorkOrder(this, cv[0]);
        } catch (IllegalArgumentException e) {
            mLastError = 5;
            throw new RequestErrorException().setErrorAndReason(mLastError,mLastReason);
        }
    }
    
    /**
     * Closes this lobby on the server.
     */
    public void sendClose(int timeoutms) throws CommunicationErrorException {
        // No status check is made, so close is attempted even on a lobby whose status isn't 0.
        mLastError = 0;
        mLastReason = -1;
        
        // Uses the makeRequest overload that takes an action, nonce and key instead of a
        // Hashtable.
        WebQuery request = makeRequest("close", nonce, mEditKey);
        timeoutms = timeoutms <= 0 ?  5000 : timeoutms;
        
        // send and wait for response
        WebResponse[] cv;
        try {
            cv = request.send(timeoutms);
        } catch (Exception e) {
            mLastError = 1;
            throw new CommunicationErrorException().setErrorCodes(mLastError,mLastReason);
        }
        
        if (cv == null || cv.length == 0) {
            mLastError = 1;
            throw new CommunicationErrorException().setErrorCodes(mLastError,mLastReason);
        }

        if (cv[0].isError() ) {
            mLastError = 2;
            mLastReason = LobbyReason.fromString(cv[0].getString("reason"));
            throw new CommunicationErrorException().setErrorCodes(mLastError,mLastReason);
        }
        
        if (cv[0].isFailure() ) {
            mLastError = 3;
            throw new CommunicationErrorException().setErrorCodes(mLastError,mLastReason);
        }
        
        // Status changes only after the server accepts; on any exception above, mStatus keeps its
        // previous value.
        mStatus = 1;
    }
    

    /**
     * Announces this lobby as hosted, sending its player count. On success, setFromResponse is
     * called with -1, so the edit key is read from the response's top-level "key".
     */
    public void sendHost(int timeoutms) throws CommunicationErrorException {
        mLastError = 0;
        mLastReason = -1;
        
        // construct a message to send to gatekeeper.
        Hashtable<String,Object> data = new Hashtable<String,Object>();
        // No status check precedes this, unlike the request methods.
        data.put("action", "host");
        data.put("nonce", nonce);
        data.put("key", mEditKey);
        
        // player count
        data.put("players", getPlayerCount());
        
        WebQuery request = makeRequest(data);
        timeoutms = timeoutms <= 0 ?  5000 : timeoutms;
        
        // send and wait for response
        WebResponse[] cv;
        try {
            cv = request.send(timeoutms);
        } catch (Exception e) {
            mLastError = 1;
            throw new CommunicationErrorException().setErrorCodes(mLastError,mLastReason);
        }
        
        if (cv == null || cv.length == 0) {
            mLastError = 1;
            throw new CommunicationErrorException().setErrorCodes(mLastError,mLastReason);
        }

        if (cv[0].isError() ) {
            mLastError = 2;
            mLastReason = LobbyReason.fromString(cv[0].getString("reason"));
            throw new CommunicationErrorException().setErrorCodes(mLastError,mLastReason);
        }
        
        if (cv[0].isFailure() ) {
            mLastError = 3;
            throw new CommunicationErrorException().setErrorCodes(mLastError,mLastReason);
        }
        
        // success!
        setFromResponse( cv[0], -1 );
    }
    
}
